/*
 * Callback that takes an upload result for a username and score; calling it has no effect.
 */
package com.dorrovio.yuge

class ScoreUploadCallback(private val username: String?, private val score: Int) : (Boolean?) -> Unit {
    override fun invoke(success: Boolean?) {
    }
}
