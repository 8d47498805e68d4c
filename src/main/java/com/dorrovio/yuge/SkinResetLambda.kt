/*
 * Continues deleting a skin after the user-skin reset. A failed reset is only logged. skinObj is
 * then deleted in the background, and the outcome goes to CallbackObserver along with skin,
 * skinImage and callback.
 */
package com.dorrovio.yuge

import android.util.Log
import cn.leancloud.LCFile
import cn.leancloud.LCObject

/**
 * 用于resetUserSkin回调的Lambda函数
 */
class SkinResetLambda(
    private val skin: Skin,
    private val skinObj: LCObject,
    private val skinImage: LCFile?,
    private val callback: (Boolean, String?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(resetSuccess: Boolean) {
        // 无论是否成功重置用户皮肤，都继续删除皮肤
        if (!resetSuccess) {
            Log.e("SkinManager", "重置用户皮肤失败，但仍继续删除皮肤: ${skin.objectId}")
        }
        
        // 执行删除操作
        skinObj.deleteInBackground()
            .subscribe(CallbackObserver(skin, skinImage, callback, 6))
    }
}
