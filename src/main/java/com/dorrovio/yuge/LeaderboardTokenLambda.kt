/*
 * Continues a chain after a step that reports success. On true, it queries Leaderboard rows
 * matching the token and passes them, with the username and score, to UploadObserver. On false or
 * null, it reports false straight away.
 */
package com.dorrovio.yuge

import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LeaderboardTokenLambda(private val callback: (Boolean?) -> Unit, private val token: String, private val username: String, private val score: Int) : (Boolean?) -> Unit {
    override fun invoke(success: Boolean?) {
        if (success == true) {
            // 检查用户是否已在排行榜中
            val query = LCQuery<LCObject>("Leaderboard")
            query.whereEqualTo("token", token)

            query.findInBackground()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UploadObserver(token, username, score, callback, 0))
        } else {
            callback(false)
        }
    }
}
