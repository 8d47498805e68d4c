/*
 * Posts a loaded skin bitmap, which may be null, to the UI thread as SwitchRunnable mode 2 for the
 * given holder.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap
import app.tasks.SwitchRunnable

class SkinImageCallback(private val activity: SkinStoreActivity, private val holder: SkinViewHolder) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        activity.runOnUiThread(SwitchRunnable(2, bitmap, holder))
    }
}
