/*
 * Logs an error with the message when a coin add reports failure; a successful result does
 * nothing.
 */
package com.dorrovio.yuge

import android.util.Log

/**
 * CoinAddFailureLogger 添加金币失败日志Lambda
 */
class CoinAddFailureLogger(private val earnedCoins: Int) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        if (!success) {
            Log.e("GameActivity", "添加金币失败: $message")
        }
    }
}
