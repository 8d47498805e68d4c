/*
 * Adapts a boolean callback into a no-argument one that always reports true.
 */
package com.dorrovio.yuge

class TrueCallbackLambda(private val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        callback(true)
    }
}
