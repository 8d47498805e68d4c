/*
 * Applies a player's result to their RankLeaderboard row after that row was queried by token. A
 * missing row is created with the current points and level. An existing row keeps only the best
 * score and is saved only when the score rises or the stored username differs. Each save is
 * followed by a LeaderboardObserver. callback(false) reports both a failed query and an unchanged
 * row.
 */
package com.dorrovio.yuge

import android.util.Log
import cn.leancloud.LCObject
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 查询用户排行记录结果的观察者：处理成功和失败
 */
class RankEntrySaveObserver(
    private val callback: (Boolean) -> Unit,
    private val token: String,
    private val username: String,
    private val currentPoints: Int,
    private val rankLevel: Int
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(results: Any) {
        val leaderboardResults = results as List<LCObject>
        if (leaderboardResults.isEmpty()) {
            // 创建新的排名记录
            val leaderboardObject = LCObject("RankLeaderboard")
            leaderboardObject.put("token", token)
            leaderboardObject.put("username", username)
            leaderboardObject.put("rankPoints", currentPoints)
            leaderboardObject.put("rankLevel", rankLevel)

            leaderboardObject.saveInBackground()
                .subscribe(LeaderboardObserver(callback, username, token))
        } else {
            // 检查最高分
            val leaderboardObject = leaderboardResults[0]
            val existingPoints = leaderboardObject.getInt("rankPoints")
            val existingUsername = leaderboardObject.getString("username")
            if (existingUsername != username) {
                // Set here, but saved only by one of the save branches below.
                leaderboardObject.put("username", username)
            }

            // The test is strictly greater: with 120 stored, 150 updates points and level, while
            // 120 leaves them unchanged.
            if (currentPoints > existingPoints) {
                // 更新最高分
                leaderboardObject.put("rankPoints", currentPoints)
                leaderboardObject.put("rankLevel", rankLevel)
                leaderboardObject.saveInBackground()
                    .subscribe(LeaderboardObserver(existingPoints, currentPoints, username, callback))
            } else if (existingUsername != username) {
                // 即使不更新积分，也要更新用户名
                leaderboardObject.saveInBackground()
                    .subscribe(LeaderboardObserver(username, 8, callback))
            } else {
                // 不需要更新，回调 false
                callback.invoke(false)
            }
        }
    }

    override fun onError(e: Throwable) {
        Log.e("LeaderboardManager", "Error querying user rank entry", e)
        e.printStackTrace()
        callback.invoke(false)
    }

    override fun onComplete() {}
}
