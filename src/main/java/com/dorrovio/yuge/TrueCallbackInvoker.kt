/*
 * Wraps a Boolean callback as a no-argument function that always passes true.
 */
package com.dorrovio.yuge

/**
 * 成功回调（lambda 形式）
 */
class TrueCallbackInvoker(private val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        invokeCallback()
    }

    fun invokeCallback() {
        callback(true)
    }
}
