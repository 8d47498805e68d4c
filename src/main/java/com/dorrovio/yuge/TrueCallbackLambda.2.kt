package com.dorrovio.yuge

/**
 * 成功回调
 */
class TrueCallbackLambda(
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        callback(true)
    }
}
