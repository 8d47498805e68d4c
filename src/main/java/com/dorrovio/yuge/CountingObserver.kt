/*
 * Counts finished saves in a counter shared with SkinRemovalObserver and calls the callback with
 * true once the count equals total. A failed save is logged and still counted, so one failure
 * neither stalls nor fails the deletion.
 */
package com.dorrovio.yuge

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

/**
 * RxJava Observer for counting completed operations
 */
class CountingObserver(
    private val counter: Ref.IntRef,
    private val total: Int,
    private val callback: SkinImageDeleteLambda
) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        // No action needed
    }
    
    override fun onNext(t: Any) {
        counter.element++
        if (counter.element == total) {
            callback.invoke(true)
        }
    }
    
    override fun onError(e: Throwable) {
        Log.e("SkinManager", "Failed to update user skin relation", e)
        counter.element++
        if (counter.element == total) {
            callback.invoke(true)
        }
    }
    
    override fun onComplete() {
        // No action needed
    }
}
