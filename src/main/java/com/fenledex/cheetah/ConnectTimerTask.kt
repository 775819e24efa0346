/*
 * Each timer run hands outer's UI thread a MainActivityTimerRunnable built with code 1 and this
 * task.
 */
package com.fenledex.cheetah

import java.util.TimerTask

/**
 * connect animation timer
 */
class ConnectTimerTask(val outer: MainActivity) : TimerTask() {

    /**
     * Timer threads must not touch views, so each tick is posted to the UI thread.
     */
    override fun run() {
        outer.runOnUiThread(MainActivityTimerRunnable(1, this))
    }

}
