/*
 * Replaces activity.skinList with the given skins on the calling thread, then posts SkinStoreTask
 * kind 5 to the UI thread.
 */
package com.dorrovio.yuge

/**
 * 皮肤列表加载完成回调 lambda。
 */
class SkinListLoadedLambda(
    private val activity: SkinStoreActivity
) : Function1<List<Skin>, Unit> {
    override fun invoke(skins: List<Skin>) {
        activity.skinList.clear()
        activity.skinList.addAll(skins)
        activity.runOnUiThread(SkinStoreTask(activity, 5))
    }
}
