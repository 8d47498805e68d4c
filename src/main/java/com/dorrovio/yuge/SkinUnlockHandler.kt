package com.dorrovio.yuge

import android.content.Context
import cn.leancloud.LCUser

/**
 * 购买成功后刷新皮肤列表
 */
class SkinUnlockHandler(
    private val callback: (Boolean, String?) -> Unit,
    private val currentUser: LCUser,
    private val skin: Skin2,
    private val context: Context
) : (Boolean, String?) -> Unit {

    override fun invoke(isFirst: Boolean, skinId: String?) {
        if (!isFirst) {
            callback(false, skinId)
            return
        }

        val userToken = SkinManager.userToken
        val userId = currentUser.objectId

        SkinManager.unlockSkin(skin, PurchaseCompleteHandler(skin, context, callback))
    }

    /**
     * 购买完成回调
     */
    class PurchaseCompleteHandler(
        private val skin: Skin2,
        private val context: Context,
        private val callback: (Boolean, String?) -> Unit
    ) : (Boolean, String?) -> Unit {

        override fun invoke(first: Boolean, second: String?) {
            if (!first) {
                // 购买失败，退还金币
                addCoins(skin.price, NoOpResultCallback())
            } else {
                // 购买成功，清理缓存并重新加载
                val userToken = SkinManager.userToken
                SkinManager.clearCache()
                SkinManager.refreshSkins(context, SkinsNonEmptyLambda(NoOpBoolCallback()))
            }
            callback(first, second)
        }

        class NoOpResultCallback : (Boolean?, String?) -> Unit {
            override fun invoke(first: Boolean?, second: String?) {}
        }

        class NoOpBoolCallback : (Boolean) -> Unit {
            override fun invoke(isFirst: Boolean) {}
        }
    }
}
