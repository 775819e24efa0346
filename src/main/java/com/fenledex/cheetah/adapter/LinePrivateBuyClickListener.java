/*
 * Opens BuyPanelActivity for one private line, passing the line's id, dqid and proid as int extras
 * so the buy panel can tell which line is being bought.
 */
package com.fenledex.cheetah.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenledex.cheetah.entity.LineEntity;
import com.fenledex.cheetah.ui.BuyPanelActivity;

public final class LinePrivateBuyClickListener implements View.OnClickListener {
    public final LinePrivateListAdapter adapter;
    public final LineEntity entity;

    public LinePrivateBuyClickListener(LinePrivateListAdapter adapter, LineEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public final void onClick(View v) {
        Activity lineListActivity = adapter.lineListActivity;
        int id = entity.id;
        int dqid = entity.dqid;
        int proid = entity.proid;
        Intent intent = new Intent(lineListActivity, BuyPanelActivity.class);
        // The line id is sent under the key aloneId rather than id; the reading side has to use
        // these exact keys and read them as ints.
        intent.putExtra("aloneId", id);
        intent.putExtra("dqid", dqid);
        intent.putExtra("proid", proid);
        lineListActivity.startActivity(intent);
    }
}
