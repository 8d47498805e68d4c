/*
 * Runs one of two UI actions, picked by the secondary constructor that built it: mode 1 reports a
 * username change on MainActivity, and mode 0 shows the talent selection dialog on GameActivity.
 * The success and payload fields are shared: in mode 0 they hold showCancel and the talent list,
 * in mode 1 the result and the message. In the dialog, each card's TalentSelectListener works on
 * the shared refs and the confirm button, and TalentConfirmListener gets the selected-talent ref
 * along with the dialog.
 */
package com.dorrovio.yuge

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

/**
 * Private so that mode always matches the activity type, which the casts in run rely on.
 */
class UiActionTask private constructor(
    private val mode: Int,
    private val activity: AppCompatActivity,
    private val success: Boolean,
    private val payload: Any?
) : Runnable {

    // Talent selection
    constructor(activity: GameActivity, talents: List<Talent>, showCancel: Boolean)
        : this(0, activity, showCancel, talents)

    // Username update result
    constructor(activity: MainActivity, success: Boolean, message: String?)
        : this(1, activity, success, message)

    override fun run() {
        if (mode == 1) {
            val main = activity as MainActivity
            if (success) {
                Toast.makeText(main, "用户名修改成功", Toast.LENGTH_SHORT).show()
                main.updateUserInfo()
            } else {
                Toast.makeText(main, "修改失败: $payload", Toast.LENGTH_SHORT).show()
            }
            return
        }

        val game = activity as GameActivity
        val showCancel = success
        val talents = payload as List<Talent>

        // If the game is already over, no dialog is built or shown.
        if (game.gameView.isGameOver) return

        if (game.gameView.isGameOver) return

        val dialogView = LayoutInflater.from(game).inflate(R.layout.dialog_talent_selection, null)
        val talentContainer = dialogView.findViewById<LinearLayout>(R.id.talentContainer)

        val builder = AlertDialog.Builder(game)

        builder.setView(dialogView)
        // Not cancellable by back press; together with setCanceledOnTouchOutside(false) below,
        // only the dialog's own buttons close it.
        builder.setCancelable(false)

        val dialog = builder.create()
        game.talentDialog = dialog

        dialog.setOnDismissListener(GameDialogDismissListener(game))
        dialog.setOnShowListener(DialogShowListener(game, dialog, 0))
        // Shared with the click listeners: the chosen talent and the card highlighted last
        val selectedTalentRef = Ref.ObjectRef<Talent?>()
        val lastSelectedCardRef = Ref.ObjectRef<View?>()

        val confirmButton = dialogView.findViewById<Button>(R.id.confirmButton)
        // Starts disabled; the button is handed to every TalentSelectListener below.
        confirmButton.isEnabled = false

        talentContainer.removeAllViews()
        for (talent in talents) {
            val talentCard = LayoutInflater.from(game).inflate(R.layout.item_talent, talentContainer, false)

            val iconView = talentCard.findViewById<ImageView>(R.id.talentIcon)
            iconView.setImageBitmap(talent.getPreview(96))

            talentCard.findViewById<TextView>(R.id.talentName).text = talent.getName()
            talentCard.findViewById<TextView>(R.id.talentDescription).text = talent.getDescription()

            talentCard.setOnClickListener(TalentSelectListener(lastSelectedCardRef, talentCard, selectedTalentRef, talent, confirmButton))
            talentContainer.addView(talentCard)
        }

        confirmButton.setOnClickListener(TalentConfirmListener(selectedTalentRef, game, dialog))

        val closeButton = dialogView.findViewById<View>(R.id.closeButton)
        // Without showCancel the close button is hidden, so the dialog offers no close control.
        closeButton.visibility = if (showCancel) View.VISIBLE else View.GONE

        closeButton.setOnClickListener(DialogClickListener(dialog, game))

        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
    }
}
