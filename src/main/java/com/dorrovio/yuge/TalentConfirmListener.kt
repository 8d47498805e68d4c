/*
 * Confirms the talent chosen in a dialog. With a selection, it applies the talent, closes the
 * dialog and unpauses the game. With no selection, or if applying throws, it shows a toast and
 * leaves the dialog open.
 */
package com.dorrovio.yuge

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class TalentConfirmListener(private val selectedTalentRef: Ref.ObjectRef<Talent?>, private val activity: GameActivity, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (selectedTalentRef.element != null) {
            try {
                activity.gameView.applyTalent(selectedTalentRef.element!!)
                dialog.dismiss()
                activity.paused = false
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(activity, "选择天赋失败，请重试", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, "请先选择一个天赋", Toast.LENGTH_SHORT).show()
        }
    }
}
