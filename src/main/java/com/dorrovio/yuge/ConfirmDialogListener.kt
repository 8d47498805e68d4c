/*
 * Dismisses the dialog, then either closes the activity and the activities below it in its task
 * when the notice cannot be closed, or continues through onComplete.
 */
package com.dorrovio.yuge

import android.content.DialogInterface

class ConfirmDialogListener(val canClose: Boolean, val context: MainActivity, val onComplete: CompletionCallback) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (!canClose) {
            context.finishAffinity()
        } else {
            onComplete.invoke()
        }
    }
}
