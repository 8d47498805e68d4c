/*
 * Closes the game activity when a dialog button is clicked, whatever the mode or the button
 * pressed.
 */
package com.dorrovio.yuge

import android.content.DialogInterface

class DialogFinishClickListener(
    private val activity: GameActivity,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> activity.finish()
            else -> activity.finish()
        }
    }
}
