/*
 * Forwards a bitmap, which may be null, to a task on the skin store's UI thread that fills the
 * preview image.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap
import android.widget.ImageView

class SkinPreviewCallback(
    private val activity: SkinStoreActivity,
    private val ivSkinPreview: ImageView
) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        activity.runOnUiThread(BackgroundTaskRunnable(1, bitmap, activity, ivSkinPreview))
    }
}
