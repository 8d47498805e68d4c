/*
 * Hands the purchased flag to a task on the skin store's UI thread.
 */
package com.dorrovio.yuge

class SkinStoreFlagCallback(private val activity: SkinStoreActivity) : (Boolean) -> Unit {
    override fun invoke(purchased: Boolean) {
        activity.runOnUiThread(ActivityUiRunnable(activity, purchased, 1))
    }
}
