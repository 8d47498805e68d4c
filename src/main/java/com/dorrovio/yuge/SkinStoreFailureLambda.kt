package com.dorrovio.yuge

/**
 * 皮肤商店回调 lambda：在主线程执行结果任务（类型 1）。
 */
class SkinStoreFailureLambda(
    private val activity: SkinStoreActivity
) : Function2<Boolean, String?, Unit> {
    /**
     * Works like the success callback but posts task kind 1.
     */
    override fun invoke(p1: Boolean, p2: String?) =
        activity.runOnUiThread(SkinStoreResultTask(activity, p1, p2, 1))
}
