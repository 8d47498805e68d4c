package com.dorrovio.yuge

/**
 * 皮肤商店回调 lambda：在主线程执行结果任务（类型 1）。
 */
class SkinPurchaseResultLambda(
    private val activity: SkinStoreActivity
) : Function2<Boolean, String?, Unit> {
    /**
     * Works like SkinDeleteResultLambda but posts task kind 1.
     */
    override fun invoke(success: Boolean, message: String?) =
        activity.runOnUiThread(SkinStoreResultTask(activity, success, message, 1))
}
