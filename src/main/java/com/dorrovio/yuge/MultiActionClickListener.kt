/*
 * A click handler whose mode picks the action: mode 0 casts target to an AlertDialog and dismisses
 * it, and other modes do nothing.
 */
package com.dorrovio.yuge

import android.view.View
import androidx.appcompat.app.AlertDialog

class MultiActionClickListener(@JvmField val mode: Int, @JvmField val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val popupDialog = target as AlertDialog
                popupDialog.dismiss()
            }
        }
    }
}
