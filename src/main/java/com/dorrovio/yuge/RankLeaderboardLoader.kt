/*
 * Acts as a Boolean callback that loads the rank leaderboard. On false it falls back to
 * fetchTopRankers. On true it queries RankLeaderboard directly and passes the rows to a
 * LeaderboardObserver on the main thread.
 */
package com.dorrovio.yuge

import android.content.Context
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 查询排行榜结果：处理成功和失败的回调
 */
class RankLeaderboardLoader(
    private val context: Context,
    private val callback: (List<LeaderboardEntry>) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(isFirstRank: Boolean) {
        if (!isFirstRank) {
            fetchTopRankers(callback)
            return
        }

        val query = LCQuery<LCObject>("RankLeaderboard")
        query.whereNotEqualTo("token", "test_token")
        query.orderByDescending("rankPoints")
        // Returns the top ten rows by rank points, leaving out rows whose token is "test_token".
        query.limit(10)

        query.findInBackground()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LeaderboardObserver(context, callback))
    }
}
