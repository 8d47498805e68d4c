/*
 * Loads the skin catalog from the LeanCloud "Skin" class with a 30-second in-memory cache, fetches
 * skin bitmaps with an on-disk PNG cache under skin_cache, and deletes or unlocks records. All
 * state lives in this singleton and is shared by every caller. clearCache zeroes the timestamp, so
 * the next loadSkins queries the server. Network results go to observer classes such as
 * CloudObserver and CallbackObserver.
 */
package com.dorrovio.yuge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import cn.leancloud.types.LCNull
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

object SkinManager {
    var currentSkin: Skin? = null
    var defaultSkinId: String? = null
    var cachedSkins: List<Skin>? = null
    var cachedOwnedSkins: ArrayList<Skin>? = null
    var cacheTimestamp: Long = 0

    /**
     * loadSkinBitmap checks the built-in skin's objectId "built_in_default" to skip any download
     * for it.
     */
    val defaultSkin = Skin(
        "built_in_default",
        "七彩皮肤",
        "默认内置皮肤",
        "",
        0,
        true,
        true,
        true
    )

    fun clearCache() {
        cachedSkins = null
        cachedOwnedSkins = null
        cacheTimestamp = 0
    }

    fun refreshSkins(context: Context, callback: (List<Skin>) -> Unit) {
        clearCache()
        loadSkins(context, callback)
    }

    fun loadSkins(context: Context, callback: (List<Skin>) -> Unit) {
        // Skins fetched less than 30 seconds ago are served from the cache
        if (cachedSkins != null && System.currentTimeMillis() - cacheTimestamp < 30000) {
            // Example: with cacheTimestamp at 100000 ms, a call at 125000 ms returns the cache,
            // while a call at 131000 ms queries again.
            callback(cachedSkins!!)
            return
        }
        val query = LCQuery<LCObject>("Skin")
        query.orderByDescending("createdAt")
        // The query runs on an IO thread, and CloudObserver gets the results on the main thread,
        // newest first by createdAt.
        query.findInBackground().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(CloudObserver(context, callback))
    }

    /**
     * Checks in order: a bitmap already on the skin, then the built-in skin (null), then an empty
     * URL (null). Otherwise it starts SkinLoadTask on a new thread.
     */
    fun loadSkinBitmap(skin: Skin, callback: (Bitmap?) -> Unit) {
        val bitmap = skin.bitmap
        if (bitmap != null) {
            callback(bitmap)
            return
        }
        if (skin.objectId == "built_in_default") {
            callback(null)
            return
        }
        if (skin.imageUrl.isEmpty()) {
            Log.e("SkinManager", "皮肤图片URL为空: ${skin.name}")
            callback(null)
            return
        }
        Thread(SkinLoadTask(skin, callback, 0)).start()
    }

    /**
     * Reads skin_cache/<key>.png from the app cache directory; a missing directory or file, or any
     * exception, gives null.
     */
    fun loadBitmapFromCache(key: String): Bitmap? {
        try {
            val context = MyApplication.instance
            val cacheDir = File(context.cacheDir, "skin_cache")
            if (!cacheDir.exists()) return null
            val file = File(cacheDir, "$key.png")
            if (!file.exists()) return null
            return BitmapFactory.decodeFile(file.getAbsolutePath())
        } catch (e: Exception) {
            Log.e("SkinManager", "从本地缓存加载图片失败: $key", e)
            return null
        }
    }

    fun saveBitmapToCache(key: String, bitmap: Bitmap) {
        try {
            val context = MyApplication.instance
            val cacheDir = File(context.cacheDir, "skin_cache")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val file = File(cacheDir, "$key.png")
            val out = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            Log.e("SkinManager", "保存图片到本地缓存失败: $key", e)
        }
    }

    fun deleteObjects(objects: List<LCObject>, callback: () -> Unit) {
        if (objects.isEmpty()) {
            callback()
            return
        }
        // Successes and failures both count, so the callback runs once after every delete has
        // answered. With three objects it fires on the third reply, whatever the outcomes.
        var count = 0
        val total = objects.size
        for (obj in objects) {
            obj.deleteInBackground().subscribe(object : Observer<LCNull> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: LCNull) {
                    count++
                    if (count == total) callback()
                }
                override fun onError(e: Throwable) {
                    count++
                    if (count == total) callback()
                }
                override fun onComplete() {}
            })
        }
    }

    fun unlockSkin(skin: Skin, callback: (Boolean, String?) -> Unit) {
        val currentUser = LCUser.getCurrentUser()
        // A missing user and a user without a token both report "not logged in" and stop before
        // any query.
        val token = currentUser?.getString("token") ?: run {
            callback(false, "用户未登录")
            return
        }
        val query = LCQuery<LCObject>("UserSkin")
        query.whereEqualTo("token", token)
        query.findInBackground().subscribe(CallbackObserver(token, skin, callback))
    }
}
