package com.dorrovio.yuge

class SkinStoreErrorCallback(private val activity: SkinStoreActivity) : (Boolean, String?) -> Unit {
    override fun invoke(visible: Boolean, msg: String?) {
        // This uses the same task as the status callback, distinguished by code 3, and runs on the
        // UI thread.
        activity.runOnUiThread(SkinStoreResultTask(activity, visible, msg, 3))
    }
}
