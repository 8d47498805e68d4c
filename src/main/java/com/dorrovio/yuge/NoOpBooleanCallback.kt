/*
 * A Boolean callback that ignores its result, for callers that need no follow-up.
 */
package com.dorrovio.yuge

object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
    }
}
