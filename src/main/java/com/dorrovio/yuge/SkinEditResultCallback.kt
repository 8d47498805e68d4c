/*
 * Wraps SkinStoreActivity so the edit flow's background code can report success, or failure with a
 * message that may be null.
 */
package com.dorrovio.yuge

class SkinEditResultCallback(private val activity: SkinStoreActivity) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, text: String?) {
        // The result is posted to the UI thread. Code 2 tells it apart from the upload callback's
        // 3.
        activity.runOnUiThread(SkinStoreResultTask(activity, success, text, 2))
    }
}
