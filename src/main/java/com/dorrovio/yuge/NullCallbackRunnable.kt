package com.dorrovio.yuge

import android.graphics.Bitmap

/**
 * Every place value calls back with null.
 */
private class NullCallbackRunnable(
    private val place: Int,
    private val callback: (Bitmap?) -> Unit
) : Runnable {

    override fun run() {
        when (place) {
            0 -> callback(null)
            1 -> callback(null)
            2 -> callback(null)
            else -> callback(null)
        }
    }
}
