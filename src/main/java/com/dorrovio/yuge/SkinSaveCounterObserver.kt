/*
 * Counts finished user saves on one shared IntRef and calls the callback with true once the count
 * reaches expectedCount. Errors are logged but counted like successes, so the callback still gets
 * true when some saves fail.
 */
package com.dorrovio.yuge

import android.util.Log

import cn.leancloud.LCObject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref

class SkinSaveCounterObserver(
    private val counter: Ref.IntRef,
    private val expectedCount: Int,
    private val callback: SkinResetLambda
) : Observer<LCObject> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: LCObject) {
        counter.element += 1
        // An equality test fires the callback once, on the save that completes the batch; with 3
        // users it fires on the third.
        if (counter.element == expectedCount) {
            callback(true)
        }
    }

    override fun onError(e: Throwable) {
        Log.e("SkinManager", "Failed to update user skin selection", e)
        counter.element += 1
        if (counter.element == expectedCount) {
            callback(true)
        }
    }

    override fun onComplete() {}
}
