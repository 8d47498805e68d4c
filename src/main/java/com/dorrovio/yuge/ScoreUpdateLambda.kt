/*
 * Receives the player's current rank points and turns the game score into new points and a new
 * level, first updating the dialog on the UI thread. With a network, it then finds a token and
 * username, queries the _User row matching the token through RankUpdateObserver, uploads the score
 * and adds the earned coins. Without a network, only the dialog is updated.
 */
package com.dorrovio.yuge

import android.view.View

import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

/**
 * 排位信息回调：计算新的排位分并更新
 */
class ScoreUpdateLambda(private val score: Int, private val activity: GameActivity,
                        private val isNetworkAvailable: Boolean, private val earnedCoins: Int, private val rankView: RankView, private val dialogView: View) : (Int, Int) -> Unit {
    override fun invoke(rankPoints: Int, currentRankLevel: Int) {
        val points = rankPoints
        // Adds 5 percent of the score, truncated: a score of 250 gives 12.5, so 1000 points become
        // 1012.
        val newPoints = points + (score * 0.05).toInt()
        val newRankLevel = RankManager.getLevelForPoints(newPoints)
        // 更新主线程UI
        activity.runOnUiThread(RankUpdateTask(isNetworkAvailable,rankView, newRankLevel, points, newPoints, dialogView))

        // Coins are added whenever the network flag is set, even if the rank update stops early.
        if (isNetworkAvailable) {
            // 排位分更新回调
            val updateCallback = RankUpdateCallback(activity)
            
            // 优先从内存缓存获取 token
            val token = if (!AppSession.cachedToken.isNullOrEmpty()) {
                // Checks the memory cache first, then the current user's token field, which is
                // copied into the cache when it is not empty.
                AppSession.cachedToken
            } else {
                val user = LCUser.getCurrentUser()
                val userToken = user?.getString("token")
                if (!userToken.isNullOrEmpty()) {
                    AppSession.cachedToken = userToken
                    userToken
                } else {
                    null
                }
            }

            if (token.isNullOrEmpty()) {
                // A missing token or username reports failure, which RankUpdateCallback ignores,
                // so no query or score upload happens in that case.
                updateCallback.invoke(false, 0, 0, false)
            } else {
                // 检查用户是否已登录
                val currentUser = LCUser.getCurrentUser()
                val username = currentUser?.username
                if (username.isNullOrEmpty()) {
                    updateCallback.invoke(false, 0, 0, false)
                } else {
                    // 查询并更新用户数据
                    val query: LCQuery<LCObject> = LCQuery("_User")
                    query.whereEqualTo("token", token)
                    query.findInBackground().subscribe(RankUpdateObserver(token, updateCallback, score, username))
                    // 上传本局得分到分数排行榜
                    submitScore(username, score, ScoreUploadCallback(username, score))
                }
            }
            
            // 增加金币
            addCoins(earnedCoins, CoinAddFailureLogger(earnedCoins))
        }
    }
}
