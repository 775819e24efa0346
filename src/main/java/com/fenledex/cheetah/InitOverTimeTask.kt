/*
 * Each timer run hands outer's UI thread a MainActivityTimerRunnable built with code 0 and this
 * task.
 */
package com.fenledex.cheetah

import java.util.TimerTask

/**
 * page init timer
 */
class InitOverTimeTask(val outer: MainActivity) : TimerTask() {

    /**
     * Timer threads must not touch views, so the work is posted to the UI thread.
     */
    override fun run() {
        outer.runOnUiThread(MainActivityTimerRunnable(0, this))
    }

}
