/*
 * Clears the activity's talentDialog reference when the dialog is dismissed.
 */
package com.dorrovio.yuge

import android.content.DialogInterface

class GameDialogDismissListener(private val activity: GameActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.talentDialog = null
    }
}
