/*
 * Shows the loaded leaderboard entries in place of the progress bar, then looks up the current
 * user's own rank. Every path ends in UserRankCallback: with null when there is no user, name or
 * token, and otherwise through RankQueryHandler once a save to RankLeaderboard returns.
 */
package com.dorrovio.yuge

import android.util.Log
import android.view.View
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LeaderboardDataCallback(val activity: LeaderboardActivity) : (List<LeaderboardEntry>) -> Unit {
    override fun invoke(leaderboardData: List<LeaderboardEntry>) {
        activity.recyclerView.adapter = LeaderboardAdapter(activity, leaderboardData)

        activity.progressBar.visibility = View.GONE
        activity.recyclerView.visibility = View.VISIBLE

        val callback = UserRankCallback(activity)

        val currentUser = LCUser.getCurrentUser()
        if (currentUser == null) {
            callback.invoke(null)
            return
        }
        val username = currentUser.username
        if (username != null && username.isNotBlank()) {
            // 获取用户token
            val userToken = if (AppSession.cachedToken != null && AppSession.cachedToken!!.isNotEmpty()) {
                AppSession.cachedToken
            } else {
                val currentUser = LCUser.getCurrentUser()
                currentUser?.getString("token").also { token ->
                    if (token != null && token.isNotEmpty()) {
                        AppSession.cachedToken = token
                    }
                }
            }

            if (userToken == null || userToken.isEmpty()) {
                Log.e("LeaderboardManager", "Cannot get user rank: user token is null")
                callback.invoke(null)
            } else {
                val handler = RankQueryHandler(activity, callback, userToken, username, currentUser)
                
                // Save a test record; the handler runs on the result
                val testQuery = LCObject("RankLeaderboard")
                testQuery.put("username", "test_user")
                testQuery.put("rankPoints", 0)
                testQuery.put("rankLevel", 0)
                testQuery.put("token", "test_token")
                // The save runs on an IO thread, and its result is delivered on the Android main
                // thread.
                testQuery.saveInBackground()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CloudObserver(1, handler))
            }
        } else {
            callback.invoke(null)
        }
    }
}
