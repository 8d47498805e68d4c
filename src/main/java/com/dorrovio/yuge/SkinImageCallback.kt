package com.dorrovio.yuge

import android.graphics.Bitmap

class SkinImageCallback(private val activity: SkinStoreActivity, private val holder: ImageHolder) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        activity.runOnUiThread(I.n_2(2, bitmap, holder))
    }
}
