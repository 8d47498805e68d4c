/*
 * Posts a SkinStoreResultTask of type 0 to the UI thread, so it may be invoked from any thread.
 */
package com.dorrovio.yuge

/**
 * 皮肤商店回调 lambda：在主线程执行结果任务（类型 0）。
 */
class SkinDeleteResultLambda(
    private val activity: SkinStoreActivity
) : Function2<Boolean, String?, Unit> {
    override fun invoke(success: Boolean, message: String?) =
        activity.runOnUiThread(SkinStoreResultTask(activity, success, message, 0))
}
