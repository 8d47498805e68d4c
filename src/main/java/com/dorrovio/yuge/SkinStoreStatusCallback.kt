package com.dorrovio.yuge

class SkinStoreStatusCallback(private val activity: SkinStoreActivity) : (Boolean, String?) -> Unit {
    override fun invoke(visible: Boolean, text: String?) {
        // The result is posted to the UI thread. Code 2 tells it apart from the error callback's
        // 3.
        activity.runOnUiThread(SkinStoreResultTask(activity, visible, text, 2))
    }
}
