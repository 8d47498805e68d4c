package com.dorrovio.yuge

class ScoreUploadCallback(private val username: String?, private val score: Int) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
    }
}
