/*
 * Upload counterpart of SkinEditResultCallback: holds the store activity and passes each success
 * flag and optional message to SkinStoreResultTask.
 */
package com.dorrovio.yuge

class SkinUploadResultCallback(private val activity: SkinStoreActivity) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, msg: String?) {
        // This uses the same task as the edit callback, distinguished by code 3, and runs on the
        // UI thread.
        activity.runOnUiThread(SkinStoreResultTask(activity, success, msg, 3))
    }
}
