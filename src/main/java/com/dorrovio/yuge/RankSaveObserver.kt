/*
 * Is subscribed to the save of the user's rank fields and turns the outcome into one
 * RankUpdateCallback call with the success flag, points, level and levelUp.
 */
package com.dorrovio.yuge

import android.util.Log

import cn.leancloud.LCObject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Result of saving the user's new rank points and level. On success the rank board entry is
 * updated as well and the callback gets the new values; on failure it gets the old ones.
 */
class RankSaveObserver(
    private val newPoints: Int,
    private val newLevel: Int,
    private val levelUp: Boolean,
    private val username: String,
    private val callback: RankUpdateCallback,
    private val oldPoints: Int,
    private val oldLevel: Int
) : Observer<LCObject> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(user: LCObject) {
        // The leaderboard update starts with an empty callback and is not awaited. The caller
        // hears success as soon as the user row is saved, whatever happens to the leaderboard.
        updateLeaderboardRank(newLevel, newPoints, username) {}
        callback(true, newPoints, newLevel, levelUp)
    }

    override fun onError(e: Throwable) {
        Log.e("RankManager", "Error saving rank update", e)
        // levelUp is always false on failure, since nothing was saved.
        callback(false, oldPoints, oldLevel, false)
    }

    override fun onComplete() {}
}
