/*
 * Adds one to the shared counter for each result or error, logging errors, and runs callback only
 * when the count equals target exactly, so observers sharing one counter fire it once between
 * them.
 */
package com.dorrovio.yuge

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

// 递增计数观察者
internal class CountingSkinObserver(
    private val counter: Ref.IntRef,
    private val target: Int,
    private val callback: () -> Unit
) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(result: Any) {
        if (++counter.element == target) callback()
    }
    override fun onError(e: Throwable) {
        Log.e("SkinManager", "删除旧记录失败", e)
        if (++counter.element == target) callback()
    }
    override fun onComplete() {}
}
