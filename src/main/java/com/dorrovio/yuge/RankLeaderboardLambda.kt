/*
 * Continues a rank leaderboard update once a readiness check reports back. Any result but true
 * ends with callback(false). Otherwise it queries RankLeaderboard objects whose token field
 * matches, runs the query on the IO scheduler and delivers results on the main thread to a
 * RankEntrySaveObserver carrying the name, points and level.
 */
package com.dorrovio.yuge

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.Unit
import kotlin.jvm.functions.Function1

class RankLeaderboardLambda(
    private val callback: (Boolean) -> Unit,
    private val token: String,
    private val username: String,
    private val rankPoints: Int,
    private val rankLevel: Int
) : (Boolean?) -> Unit {

    override fun invoke(isReady: Boolean?) {
        // Null counts as not ready, the same as false.
        if (isReady != true) {
            callback(false)
            return
        }

        val leaderboardQuery = LCQuery<LCObject>("RankLeaderboard")
        leaderboardQuery.whereEqualTo("token", token)
        leaderboardQuery.findInBackground()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RankEntrySaveObserver(
                    callback,
                    token,
                    username,
                    rankPoints,
                    rankLevel
                )
            )
    }
}
