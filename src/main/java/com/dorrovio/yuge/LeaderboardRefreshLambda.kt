/*
 * Reloads the leaderboard through the activity when invoked.
 */
package com.dorrovio.yuge

class LeaderboardRefreshLambda(private val activity: LeaderboardActivity) : Function0<Unit?> {

    override fun invoke() {
        val defaultTab = LeaderboardActivity.DEFAULT_TAB
        activity.loadLeaderboard()
    }
}
