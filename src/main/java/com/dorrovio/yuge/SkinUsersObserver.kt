/*
 * Resets every user in a query result to the default skin. Each user's selectedSkinId is set to
 * SkinManager.defaultSkinId and saved. All saves share one counter, so the callback runs once,
 * after the last one finishes. An empty result calls back at once with true, and a query error
 * calls back with false.
 */
package com.dorrovio.yuge

import android.util.Log

import cn.leancloud.LCObject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref

class SkinUsersObserver(
    skinId: String,
    private val callback: SkinResetLambda
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(users: Any) {
        val userList = users as List<LCObject>
        if (userList.isEmpty()) {
            callback(true)
            return
        }

        // 所有用户保存完成后才回调
        val savedCount = Ref.IntRef()
        val totalUsers = userList.size

        for (user in userList) {
            user.put("selectedSkinId", SkinManager.defaultSkinId)
            // The saves run independently and may finish in any order; only the shared count
            // decides when the callback fires.
            user.saveInBackground().subscribe(SkinSaveCounterObserver(savedCount, totalUsers, callback))
        }
    }

    override fun onError(e: Throwable) {
        Log.e("SkinManager", "Failed to retrieve users using this skin", e)
        callback(false)
    }

    override fun onComplete() {}
}
