/*
 * Dismisses the dialog and then runs the stored action. mode is stored (the dismiss-only
 * constructor sets it to 2), but onClick never reads it.
 */
package com.dorrovio.yuge

import android.content.DialogInterface

class DialogActionListener : DialogInterface.OnClickListener {
    val mode: Int
    val action: Function0<*>

    constructor(onComplete: CompletionCallback, mode: Int) {
        this.mode = mode
        action = onComplete
    }

    constructor(onDismiss: Function0<*>) {
        mode = 2
        action = onDismiss
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        action.invoke()
    }
}
