/*
 * Acts as a Boolean callback for the score leaderboard. On false it reports null at once. On true
 * it queries Leaderboard ordered by score, highest first, and hands the rows to SaveResultObserver
 * in mode 2 on the main thread.
 */
package com.dorrovio.yuge

import cn.leancloud.LCQuery
import cn.leancloud.LCObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 查询积分排行榜结果：处理成功和失败的回调
 */
class ScoreLeaderboardQuery(
    private val callback: (UserRankInfo?) -> Unit,
    private val token: String,
    private val username: String
) : (Boolean) -> Unit {

    override fun invoke(needsCheck: Boolean) {
        if (!needsCheck) {
            // 查询分数排行榜出错
            callback(null)
            return
        }

        val query = LCQuery<LCObject>("Leaderboard")
        // Rows whose token is "test_token" are left out.
        query.whereNotEqualTo("token", "test_token")
        query.orderByDescending("score")

        query.findInBackground()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveResultObserver(token, username, callback, 2))
    }
}
