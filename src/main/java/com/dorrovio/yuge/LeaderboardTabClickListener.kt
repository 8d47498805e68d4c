package com.dorrovio.yuge

import android.view.View

/**
 * boardType 0 closes the screen, 1 selects board 0, and any other value selects board 1.
 */
class LeaderboardTabClickListener(
    private val activity: LeaderboardActivity,
    private val boardType: Int  // 0=返回, 1=切换到榜单类型0, 其他=切换到榜单类型1
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The click sound plays before every action, including going back.
        AppSession.playButtonSound(activity)

        when (boardType) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // Only switching to another board reloads, so tapping the current tab does
                // nothing.
                if (activity.boardType != LeaderboardActivity.BOARD_TYPE_SCORE) {
                    activity.boardType = LeaderboardActivity.BOARD_TYPE_SCORE
                    activity.updateTabs()
                    activity.loadLeaderboard()
                }
            }
            else -> {
                if (activity.boardType != 1) {
                    activity.boardType = 1
                    activity.updateTabs()
                    activity.loadLeaderboard()
                }
            }
        }
    }
}
