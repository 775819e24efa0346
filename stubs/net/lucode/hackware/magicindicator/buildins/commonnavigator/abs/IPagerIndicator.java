// Stand-in for MagicIndicator's IPagerIndicator: a view drawn over the title row that marks the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * The library's onPageSelected takes only the position.
 */
public interface IPagerIndicator {
    /** titleView is the selected title, laid out in the same row coordinates as the indicator. */
    void onPageSelected(int position, View titleView);
}
