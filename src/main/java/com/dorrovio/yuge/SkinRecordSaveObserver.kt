/*
 * Finishes a skin migration once the UserSkin row has been saved. The old-format rows are deleted,
 * and the callback receives true when the deletion completes. A failed save logs the error and
 * reports false. Mode 0 follows an update of an existing row; any other value follows a newly
 * created row.
 */
package com.dorrovio.yuge

import android.util.Log
import cn.leancloud.LCObject
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 保存记录观察者
 * 两种模式逻辑几乎一样，用参数区分更新/创建
 */
class SkinRecordSaveObserver(
    private val records: List<Any>,
    private val callback: (Boolean) -> Unit,
    private val mode: Int
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
        when (mode) {
            0, 1 -> {} // 正常订阅
        }
    }

    /**
     * Deletion starts only after the save succeeded, so a failed save leaves the old rows
     * untouched.
     */
    override fun onNext(saved: Any) {
        when (mode) {
            0 -> {
                // 更新记录成功后清理老格式
                SkinManager.deleteObjects(records as List<LCObject>, TrueCallbackLambda(callback))
            }
            else -> {
                // 创建新格式记录成功后清理老格式
                SkinManager.deleteObjects(records as List<LCObject>, TrueCallbackInvoker(callback))
            }
        }
    }

    override fun onError(e: Throwable) {
        when (mode) {
            0 -> {
                Log.e("SkinManager", "更新新格式记录失败", e)
                callback.invoke(false)
            }
            else -> {
                Log.e("SkinManager", "创建新格式记录失败", e)
                callback.invoke(false)
            }
        }
    }

    override fun onComplete() {
        when (mode) {
            0, 1 -> {}
        }
    }
}
