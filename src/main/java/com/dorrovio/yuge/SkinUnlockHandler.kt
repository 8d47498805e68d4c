/*
 * Chains the steps that follow a coin deduction for a skin. A failed deduction passes its message
 * on. A successful one unlocks the skin, and PurchaseCompleteHandler then either refunds the price
 * or clears and reloads the skin cache. The caller's callback receives the unlock result and
 * message.
 */
package com.dorrovio.yuge

import android.content.Context
import cn.leancloud.LCUser

/**
 * 购买成功后刷新皮肤列表
 */
class SkinUnlockHandler(
    private val callback: (Boolean, String?) -> Unit,
    private val currentUser: LCUser,
    private val skin: Skin,
    private val context: Context
) : (Boolean, String?) -> Unit {

    override fun invoke(deducted: Boolean, message: String?) {
        if (!deducted) {
            callback(false, message)
            return
        }

        SkinManager.unlockSkin(skin, PurchaseCompleteHandler(skin, context, callback))
    }

    /**
     * 购买完成回调
     */
    class PurchaseCompleteHandler(
        private val skin: Skin,
        private val context: Context,
        private val callback: (Boolean, String?) -> Unit
    ) : (Boolean, String?) -> Unit {

        override fun invoke(success: Boolean, message: String?) {
            if (!success) {
                // 购买失败，退还金币
                addCoins(skin.price, NoOpResultCallback())
            } else {
                // 购买成功，清理缓存并重新加载
                SkinManager.clearCache()
                SkinManager.refreshSkins(context, SkinsNonEmptyLambda(NoOpBoolCallback()))
            }
            // Called on both paths, with the unlock's own success flag and message.
            callback(success, message)
        }

        class NoOpResultCallback : (Boolean?, String?) -> Unit {
            override fun invoke(first: Boolean?, second: String?) {}
        }

        class NoOpBoolCallback : (Boolean) -> Unit {
            override fun invoke(isFirst: Boolean) {}
        }
    }
}
