package com.dorrovio.yuge

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * place 0 handles saving the skin purchase, and any other value handles updating the owned list.
 * Both report success and failure the same way.
 */
class PurchaseObserver(
    private val skinData: Skin,
    private val callback: (Boolean, String?) -> Unit,
    private val place: Int
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
    }

    /**
     * Each emission marks the skin owned, clears the cache and reports success, so the callback
     * runs once per emission.
     */
    override fun onNext(`object`: Any) {
        when (place) {
            0 -> {
                // 皮肤购买保存成功
                skinData.isOwned = true
                // 清除皮肤列表缓存
                SkinManager.clearCache()
                callback(true, null)
            }

            else -> {
                // 用户已购买列表更新成功
                skinData.isOwned = true
                // 清除皮肤列表缓存
                SkinManager.clearCache()
                callback(true, null)
            }
        }
    }

    /**
     * The error message is passed to the callback after the purchase-failed prefix.
     */
    override fun onError(e: Throwable) {
        when (place) {
            0 -> {
                Log.e("SkinManager", "Error purchasing skin", e)
                callback(false, "购买失败: ${e.message}")
            }

            else -> {
                Log.e("SkinManager", "Error updating owned skin list", e)
                callback(false, "购买失败: ${e.message}")
            }
        }
    }

    /**
     * The result is reported only from onNext or onError.
     */
    override fun onComplete() {
        when (place) {
            0 -> {
            }

            else -> {
            }
        }
    }
}
