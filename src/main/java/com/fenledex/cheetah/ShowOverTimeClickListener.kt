/*
 * A singleton click listener that closes its dialog whichever button is pressed, ignoring the
 * button index.
 */
package com.fenledex.cheetah

import android.content.DialogInterface

/**
 * tell user over time
 */
object ShowOverTimeClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
