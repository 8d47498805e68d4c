/*
 * Handles clicks on game and menu dialog buttons, with the action code choosing the behaviour:
 * resume play, restart, leave the game, or open feedback. Any other code goes to
 * MainActivity.onFeedbackClick. Codes 0 to 3 need the activity to be a GameActivity, and every
 * code needs a non-null dialog.
 */
package com.dorrovio.yuge

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.leancloud.LCUser
import androidx.appcompat.app.AlertDialog

class DialogClickListener(private val activity: AppCompatActivity?, private val dialog: AlertDialog?, private val action: Int) : View.OnClickListener {
    /**
     * Builds a listener with action 0, the resume behaviour.
     */
    constructor(dialog: AlertDialog?, activity: GameActivity?) : this(activity, dialog, 0)

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                dialog!!.dismiss()
                val gameActivity = activity as GameActivity
                // Resets gameView.selectedIndex to -1 before play resumes.
                gameActivity.gameView.selectedIndex = -1
                gameActivity.paused = false
            }

            1 -> {
                val gameActivity = activity as GameActivity
                AppSession.playButtonSound(gameActivity)
                gameActivity.gameView.startGame(false)
                dialog!!.dismiss()
            }

            2 -> {
                val gameActivity = activity as GameActivity
                AppSession.playButtonSound(gameActivity)
                gameActivity.finish()
                dialog!!.dismiss()
            }

            3 -> {
                val context = activity as GameActivity
                AppSession.playButtonSound(context)
                // Feedback needs a signed-in user. Without one, a toast is shown and the dialog
                // closes instead of opening FeedbackActivity.
                if (LCUser.getCurrentUser() != null) {
                    dialog!!.dismiss()
                    val intent = Intent(context, FeedbackActivity::class.java)
                    context.startActivity(intent)
                } else {
                    Toast.makeText(context, "请先登录后再提交反馈", Toast.LENGTH_SHORT).show()
                    dialog!!.dismiss()
                    // The settings dialog paused the game; it goes on here.
                    context.paused = false
                }
            }

            else -> (activity as MainActivity).onFeedbackClick(dialog!!)
        }
    }
}
