package com.dorrovio.yuge

import android.graphics.Bitmap

/**
 * Every type value passes the same bitmap to the callback.
 */
private class BitmapCallbackRunnable(
    private val callback: (Bitmap?) -> Unit,
    private val bitmap: Bitmap,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> callback(bitmap)
            else -> callback(bitmap)
        }
    }
}
