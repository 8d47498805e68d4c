/*
 * Passes the bitmap, null included, to the wrapped callback and drops its return value.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap

class BitmapCallbackLambda(private val callback: Function1<Bitmap?, Unit?>) : Function1<Bitmap?, Unit?> {
    override fun invoke(bitmap: Bitmap?) {
        callback.invoke(bitmap)
    }
}
