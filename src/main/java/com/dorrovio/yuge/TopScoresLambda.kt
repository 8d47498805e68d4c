/*
 * Continues after a step that reports success by fetching at most ten Leaderboard rows in
 * descending score order, leaving out rows with the test token. The rows go to LeaderboardObserver
 * as kind 3. A false or null result gives the callback an empty list.
 */
package com.dorrovio.yuge

import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TopScoresLambda(private val callback: (List<LeaderboardEntry>) -> Unit) : (Boolean?) -> Unit {
    override fun invoke(success: Boolean?) {
        if (success == true) {
            // 查询排行榜前10名，排除测试数据
            val query = LCQuery<LCObject>("Leaderboard")
            query.whereNotEqualTo("token", "test_token")  // 排除测试数据
            query.orderByDescending("score")
            query.limit(10)

            query.findInBackground()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LeaderboardObserver(3, callback))
        } else {
            callback(emptyList())
        }
    }
}
