/*
 * Writes rank level and points into MainActivity's rankView and makes the view visible.
 */
package com.dorrovio.yuge

import android.view.View

class RankViewTask(
    private val activity: MainActivity,
    private val rankPoints: Int,
    private val rankLevel: Int,
    private val actionType: Int // 各取值均设置并显示rankView
) : Runnable {
    override fun run() {
        when (actionType) {
            0 -> {
                // Does nothing when rankView is null; setRankInfo takes the level first, then the
                // points.
                activity.rankView?.let { rankView ->
                    rankView.setRankInfo(rankLevel, rankPoints)
                    rankView.visibility = View.VISIBLE
                }
            }
            else -> {
                activity.rankView?.let { rankView ->
                    rankView.setRankInfo(rankLevel, rankPoints)
                    rankView.visibility = View.VISIBLE
                }
            }
        }
    }
}
