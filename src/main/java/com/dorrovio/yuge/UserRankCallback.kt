/*
 * Writes the user's rank line on the leaderboard screen: rank -1 shows the score without a place,
 * a real rank shows both, and null shows the not-ranked text; the view is made visible in every
 * case.
 */
package com.dorrovio.yuge

import android.view.View

class UserRankCallback(val activity: LeaderboardActivity) : (UserRankInfo?) -> Unit {
    override fun invoke(rankInfo: UserRankInfo?) {
        if (rankInfo != null) {
            // Show rank and score
            activity.userRankView.text =
                if (rankInfo.rank == -1) {
                    "您未上榜 ${rankInfo.score}分"
                } else {
                    "您的排名: 第${rankInfo.rank}名 ${rankInfo.score}分"
                }
            activity.userRankView.visibility = View.VISIBLE
        } else {
            // No rank available
            activity.userRankView.text = "您尚未上榜"
            activity.userRankView.visibility = View.VISIBLE
        }
    }
}
