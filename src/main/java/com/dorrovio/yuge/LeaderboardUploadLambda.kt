/*
 * Runs after an upload attempt and refreshes the leaderboard. When a token is known, it first
 * queries Leaderboard rows matching the current user's token. The Boolean result is not read.
 */
package com.dorrovio.yuge

import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

class LeaderboardUploadLambda(private val activity: LeaderboardActivity) : Function1<Boolean?, Unit> {

    override fun invoke(result: Boolean?) {
        val username = LCUser.getCurrentUser()?.username
        // With no signed-in user or a blank name there is nothing to match, so the list just
        // reloads.
        if (username.isNullOrBlank() || LCUser.getCurrentUser() == null) {
            activity.loadLeaderboard()
        } else {
            val refresh = LeaderboardRefreshLambda(activity)
            // The session cache is tried first. A token read from the user record is cached for
            // later calls. Without any token, the refresh runs directly.
            var token = AppSession.cachedToken
            if (token.isNullOrEmpty()) {
                token = LCUser.getCurrentUser()?.getString("token")
                if (!token.isNullOrEmpty()) {
                    AppSession.cachedToken = token
                }
            }
            if (!token.isNullOrEmpty()) {
                val query = LCQuery<LCObject>("Leaderboard")
                query.whereEqualTo("token", token)
                query.findInBackground().subscribe(CallbackObserver(refresh, activity, username, token))
            } else {
                refresh.invoke()
            }
        }
    }
}
