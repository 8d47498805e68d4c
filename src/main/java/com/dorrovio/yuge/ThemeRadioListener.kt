/*
 * Responds to radio button changes. Kind 0 maps four button ids to GameView.backgroundThemeIndex 0
 * to 3 and repaints the game background. Any other kind passes the change to
 * MainActivity.onColorThemeChanged.
 */
package com.dorrovio.yuge

import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity

class ThemeRadioListener(
    private val activity: AppCompatActivity,
    private val kind: Int
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(g: RadioGroup?, checkedId: Int) {
        when (kind) {
            0 -> {
                // 根据选中的单选按钮切换游戏背景色
                activity as GameActivity
                // The index is set through the class, not the view instance. An id matching none
                // of the four leaves it unchanged.
                if (checkedId == ViewIds.rbWhite) {
                    GameView.backgroundThemeIndex = 0
                } else if (checkedId == ViewIds.rbLightGray) {
                    GameView.backgroundThemeIndex = 1
                } else if (checkedId == ViewIds.rbIvory) {
                    GameView.backgroundThemeIndex = 2
                } else if (checkedId == ViewIds.rbLightBlue) {
                    GameView.backgroundThemeIndex = 3
                }
                // The colour is reapplied even when no branch matched, using the previous index.
                activity.gameView.setBackgroundColor(AppSession.getBackgroundColor(GameView.backgroundThemeIndex))
            }
            else -> { MainActivity.onColorThemeChanged(activity as MainActivity, g, checkedId) }
        }
    }
}
