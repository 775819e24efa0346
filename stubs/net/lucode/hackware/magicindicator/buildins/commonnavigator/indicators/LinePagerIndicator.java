// Stand-in for MagicIndicator's LinePagerIndicator: a line along the bottom of the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private Integer[] colors = {Color.BLACK};
    private int position;
    private View titleView;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    /** One colour per page, reused in turn when there are fewer colours than pages. */
    public void setColors(Integer... colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Jumps straight to the new title, where the library's line slides and blends colours while
     * the pager scrolls.
     */
    @Override
    public void onPageSelected(int position, View titleView) {
        this.position = position;
        this.titleView = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titleView == null || colors.length == 0) {
            return;
        }
        paint.setColor(colors[position % colors.length]);
        canvas.drawRect(titleView.getLeft(), getHeight() - lineHeight, titleView.getRight(), getHeight(), paint);
    }
}
