/*
 * Replaces the activity's skinList on the calling thread, then posts SkinStoreTask to the UI
 * thread.
 */
package com.dorrovio.yuge

/**
 * 用户皮肤列表回调
 */
class UserSkinListCallback(private val activity: SkinStoreActivity) : (List<Skin>) -> Unit {
    override fun invoke(userSkinList: List<Skin>) {
        activity.skinList.clear()
        activity.skinList.addAll(userSkinList)
        activity.runOnUiThread(SkinStoreTask(activity, 6))
    }
}
