/*
 * Runs after a skin deletion step and ignores succeeded. It starts deleting the remote image, if
 * any, without waiting, and removes the cached "<objectId>.png" under cacheDir/skin_cache. It then
 * clears SkinManager's cache and always reports success.
 */
package com.dorrovio.yuge

import android.util.Log
import support.SaveCallbackObserver
import cn.leancloud.LCFile
import java.io.File

class SkinImageDeleteLambda(
    private val skinImage: LCFile?,
    private val skin: Skin,
    private val callback: (Boolean, String?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(succeeded: Boolean) {
        skinImage?.let {
            it.deleteInBackground().subscribe(SaveCallbackObserver(5, it))
            it.url
        }

        try {
            MyApplication.instance.let { ctx ->
                val cacheDir = File(ctx.cacheDir, "skin_cache")
                val localFile = File(cacheDir, "${skin.objectId}.png")
                if (localFile.exists()) {
                    localFile.delete()
                }
            }
        } catch (e: Exception) {
            // A failed cache-file deletion is only logged, so the cache clear and callback still
            // run.
            Log.e("SkinManager", "删除本地缓存图片失败", e)
        }

        SkinManager.clearCache()
        callback(true, null)
    }
}
