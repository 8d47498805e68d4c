package com.dorrovio.yuge

import android.graphics.Bitmap

class SkinBitmapCallback(private val activity: SkinStoreActivity) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Calls setPreviewBitmap on whatever thread invokes this. There is no switch to the UI
        // thread here.
        activity.setPreviewBitmap(bitmap)
    }
}
