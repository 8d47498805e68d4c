/*
 * Finishes a skin selection save. On success it makes the skin current in SkinManager, clears
 * SkinManager's cache and calls the callback with true. On error it logs and calls the callback
 * with false. Mode only changes the log message, with 0 marking a default skin selection.
 */
package com.dorrovio.yuge

import android.util.Log

import cn.leancloud.LCObject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SkinSelectionObserver(
    private val skin: Skin,
    private val callback: (Boolean) -> Unit,
    private val mode: Int
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(savedObj: Any) {
        when (mode) {
            0 -> {
                // The current skin changes only after the save succeeds, so this code never
                // switches it on a failed save.
                SkinManager.currentSkin = skin
                SkinManager.clearCache()
                callback(true)
            }
            else -> {
                SkinManager.currentSkin = skin
                SkinManager.clearCache()
                callback(true)
            }
        }
    }

    override fun onError(e: Throwable) {
        when (mode) {
            0 -> {
                Log.e("SkinManager", "Error saving default skin selection", e)
                callback(false)
            }
            else -> {
                Log.e("SkinManager", "Error saving skin selection", e)
                callback(false)
            }
        }
    }

    /**
     * The callback was already called from onNext or onError, so completion does nothing in either
     * mode.
     */
    override fun onComplete() {
        when (mode) {
            0 -> {}
            else -> {}
        }
    }
}
