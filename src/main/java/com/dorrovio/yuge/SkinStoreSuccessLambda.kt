package com.dorrovio.yuge

/**
 * 皮肤商店回调 lambda：在主线程执行结果任务（类型 0）。
 */
class SkinStoreSuccessLambda(
    private val activity: SkinStoreActivity
) : Function2<Boolean, String?, Unit> {
    /**
     * Posts the result to the UI thread as task kind 0.
     */
    override fun invoke(p1: Boolean, p2: String?) =
        activity.runOnUiThread(SkinStoreResultTask(activity, p1, p2, 0))
}
