/*
 * Acts as a Boolean callback for finding the current user's rank. On false it falls back to
 * fetchCurrentUserRank. On true it loads RankLeaderboard ordered by rank points and hands the rows
 * to CallbackObserver, together with the token, username and user.
 */
package com.dorrovio.yuge

import android.content.Context
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 查询结果：处理成功和失败的回调
 */
class RankQueryHandler(
    private val context: Context,
    private val callback: (UserRankInfo?) -> Unit,
    private val token: String,
    private val username: String,
    private val currentUser: LCUser
) : (Boolean) -> Unit {

    override fun invoke(needsCheck: Boolean) {
        if (!needsCheck) {
            // 查询排名列表出错
            fetchCurrentUserRank(callback)
            return
        }

        val query = LCQuery<LCObject>("RankLeaderboard")
        query.whereNotEqualTo("token", "test_token")
        // No limit is set, so the whole board apart from "test_token" rows is requested, highest
        // points first.
        query.orderByDescending("rankPoints")

        query.findInBackground()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CallbackObserver(context, callback, token, username, currentUser))
    }
}
