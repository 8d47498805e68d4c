/*
 * Runs when leaderboard data arrives. It fires a background lookup of those users, shows the list
 * right away, and then fills in the signed-in user's rank line. For the rank, it takes the session
 * token from AppSession.cachedToken or from the current user. It then saves a placeholder
 * Leaderboard object and hands the save's outcome to CloudObserver together with a
 * ScoreLeaderboardQuery. RankResultLambda turns the eventual UserRankInfo, or null, into the text
 * of userRankView.
 */
package com.dorrovio.yuge

import android.util.Log
import android.view.View
import support.SaveCallbackObserver
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class LeaderboardDataLambda(
    private val activity: LeaderboardActivity,
    private val username: String?
) : (List<LeaderboardEntry>) -> Unit {
    override fun invoke(leaderboardData: List<LeaderboardEntry>) {

        val usernames = leaderboardData.map { it.username }
        
        val query = LCQuery<LCObject>("_User")
        // Matches every _User whose username is any name on the board.
        query.whereContainedIn("username", usernames)
        // The user lookup result goes to SaveCallbackObserver. The adapter below is set without waiting
        // for it.
        query.findInBackground().subscribe(SaveCallbackObserver(2, activity))

        // 更新RecyclerView
        activity.recyclerView.adapter = LeaderboardAdapter(activity, leaderboardData)

        // 隐藏进度条，显示RecyclerView
        activity.progressBar.visibility = View.GONE
        // The progress bar is hidden before any rank lookup finishes, so the list appears while
        // userRankView is still unset.
        activity.recyclerView.visibility = View.VISIBLE

        // 如果用户已登录，显示用户的排名信息
        if (username != null && !username.isBlank()) {

            // resultJava also receives null on the early exits below, so the rank line is still
            // shown when no lookup runs.
            val resultJava = RankResultLambda(activity)

            if (username.isBlank()) {
                resultJava(null)
                return
            }

            val userToken = when {
                // A token cached in AppSession.cachedToken wins. Otherwise the current user's token is
                // read and cached for later calls, but only when it is non-empty.
                !AppSession.cachedToken.isNullOrEmpty() -> AppSession.cachedToken
                else -> {
                    val currentUser = LCUser.getCurrentUser()
                    val token = currentUser?.getString("token")
                    if (!token.isNullOrEmpty()) {
                        AppSession.cachedToken = token
                    }
                    token
                }
            }

            // 如果无法获取token，直接返回null
            if (userToken.isNullOrEmpty()) {
                Log.e("LeaderboardManager", "Cannot get user rank: user token is null")
                resultJava(null)
                return
            }

            // The rank query is only built here. It reaches CloudObserver, which is subscribed to
            // the save of the placeholder row below.
            val query = ScoreLeaderboardQuery(resultJava, userToken, username)
            val testScore = LCObject("Leaderboard")
            testScore.put("username", "test_user")
            testScore.put("score", 0)
            testScore.put("token", "test_token")
            // subscribeOn(io) runs the save off the main thread, and observeOn(mainThread)
            // delivers its outcome on the main thread, where views may be changed.
            testScore.saveInBackground().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(CloudObserver(0, query))
        } else {
            // 用户未登录时，显示"您尚未登录"
            activity.userRankView.text = "您尚未登录"
            activity.userRankView.visibility = View.VISIBLE
        }
    }

    /**
     * Writes the signed-in user's rank into activity.userRankView and makes the view visible in
     * every case.
     */
    class RankResultLambda(private val activity: LeaderboardActivity) :
        (UserRankInfo?) -> Unit {
        override fun invoke(rankInfo: UserRankInfo?) {
            if (rankInfo != null) {
                val userScore = rankInfo.score
                val userRank = rankInfo.rank
                // A rank of -1 means the user is not on the board. For example, a score of 30
                // shows "您未上榜 30分", while a rank of 5 shows "您的排名: 第5名 30分".
                if (userRank == -1) activity.userRankView.text = "您未上榜 ${userScore}分"
                else activity.userRankView.text = "您的排名: 第${userRank}名 ${userScore}分"
                activity.userRankView.visibility = View.VISIBLE
            } else {
                // A null result, such as when no token is available, shows "not on the board" with
                // no score.
                activity.userRankView.text = "您尚未上榜"
                activity.userRankView.visibility = View.VISIBLE
            }
        }
    }
}
