/*
 * Observes a LeanCloud call in one of two modes, chosen by which secondary constructor is used.
 * Mode 0 follows a coin save: on success it caches the new balance with a timestamp in AppSession
 * and reports success, and on error it reports the message. Mode 1 receives a user query result.
 * It adds 5% of the score to the first user's rank points, recomputes the level through
 * RankManager and saves the user, and RankSaveObserver takes the save outcome.
 */
package com.dorrovio.yuge

import android.util.Log

import cn.leancloud.LCObject
import cn.leancloud.LCUser

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * mode 0：保存金币变更后的结果；mode 1：查到用户后累加段位积分并保存
 */
class RankUpdateObserver private constructor(
    private val mode: Int,
    private val callback: RankUpdateCallback?,
    private val amount: Int,
    private val username: String?,
    private val currentUser: LCUser?,
    private val coinCallback: ((Boolean, String?) -> Unit)?
) : Observer<Any> {

    /**
     * token is not stored. score becomes amount, the value the rank points are computed from.
     */
    constructor(
        token: String,
        callback: RankUpdateCallback,
        score: Int,
        username: String
    ) : this(1, callback, score, username, null, null)

    /**
     * Coin mode: coins is the balance written to the AppSession coin cache after a successful save.
     */
    constructor(
        coins: Int,
        callback: (Boolean, String?) -> Unit,
        currentUser: LCUser
    ) : this(0, null, coins, null, currentUser, callback)

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(users: Any) {
        when (mode) {
            0 -> {
                // The cache is written only here in onNext, so a failed save leaves the previously
                // cached balance untouched.
                AppSession.cachedCoins = amount
                AppSession.coinsCachedAt = System.currentTimeMillis()
                coinCallback!!(true, null)
            }
            else -> {
                // Mode 1 expects a list of users. The cast is unchecked, and an empty list reports
                // failure with zero points, zero level and no level-up.
                val userList = users as List<LCUser>
                if (userList.isEmpty()) {
                    callback!!(false, 0, 0, false)
                    return
                }

                val user = userList[0]
                // Missing fields count as 0, so a user with no rank data starts from nothing.
                val currentPoints = if (user.has("rankPoints")) user.getInt("rankPoints") else 0
                val currentLevel = if (user.has("rankLevel")) user.getInt("rankLevel") else 0

                val previousLevel = currentLevel
                // 本次获得 5% 的积分
                val newPoints = (amount * 0.05).toInt() + currentPoints
                val newLevel = RankManager.getLevelForPoints(newPoints)
                // levelUp compares against the stored level, not a level recomputed from the old
                // points.
                val levelUp = newLevel > currentLevel
                user.put("rankPoints", newPoints)
                user.put("rankLevel", newLevel)
                // On success nothing reaches callback from here. RankSaveObserver gets both the
                // new and the previous points and level.
                user.saveInBackground().subscribe(
                    RankSaveObserver(
                        newPoints,
                        newLevel,
                        levelUp,
                        username!!,
                        callback!!,
                        currentPoints,
                        previousLevel
                    )
                )
            }
        }
    }

    override fun onError(e: Throwable) {
        when (mode) {
            0 -> {
                Log.e("LeanCloudManager", "Failed to update coins", e)
                coinCallback!!(false, "更新金币失败: ${e.message}")
            }
            else -> {
                Log.e("RankManager", "Error finding user for rank update", e)
                // A failed query is reported the same way as finding no user.
                callback!!(false, 0, 0, false)
            }
        }
    }

    override fun onComplete() {}
}
