/*
 * Makes a private line the current line and closes the list, but only while the line has not yet
 * expired; a tap on an expired line does nothing.
 */
package com.fenledex.cheetah.adapter;

import android.view.View;

import com.fenledex.cheetah.entity.LineEntity;

public final class LinePrivateRenewClickListener implements View.OnClickListener {
    public final LinePrivateListAdapter adapter;
    public final LineEntity entity;

    public LinePrivateRenewClickListener(LinePrivateListAdapter adapter, LineEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public final void onClick(View v) {
        // Only a line that has not yet expired can be selected
        if (System.currentTimeMillis() / 1000L < entity.endtime) {
            // endtime is compared in epoch seconds, so at endtime itself the line already counts
            // as expired.
            adapter.application.currentLineEntity = entity;
            // -1 is the value of Activity.RESULT_OK.
            adapter.lineListActivity.setResult(-1);
            adapter.lineListActivity.finish();
        }
    }
}
