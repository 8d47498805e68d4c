/*
 * One leaderboard row: a name and a number, which holds either score or rankPoints.
 */
package com.dorrovio.yuge

data class LeaderboardEntry(
    val username: String,
    val score: Int
)
