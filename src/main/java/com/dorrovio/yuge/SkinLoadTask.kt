/*
 * Loads one skin's bitmap, first from the local cache and, on a miss, by downloading it over HTTP.
 * The bitmap is stored on skin.bitmap and handed to the callback on the main looper. A task built
 * with mode 0 checks the cache. When nothing is found, it starts a new thread running a fresh task
 * for the same skin and callback with mode 1. Each path ends in one posted callback, which carries
 * null on any failure or exception.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

/**
 * 单个皮肤位图的加载任务，按 [mode] 分两个阶段执行：
 *
 * 1. `0`：尝试通过 [SkinManager.loadBitmapFromCache] 从本地缓存同步加载，命中则立即回调。
 * 2. 其他值：阶段 1 未命中时，在新的后台线程发起 HTTP 下载，解码成功后调用 [SkinManager.saveBitmapToCache] 写入缓存。
 *
 * 回调均通过 [Handler] 切回主线程执行。
 */
class SkinLoadTask(
    private val skin: Skin,
    private val callback: (Bitmap?) -> Unit,
    private val mode: Int
) : Runnable {

    /**
     * 阶段 1 / 2 分发：根据当前 [mode] 选择缓存读取还是下载。
     */
    override fun run() {
        when (mode) {
            0 -> {
                loadFromCache()
            }
            else -> {
                downloadAndCache()
            }
        }
    }

    /**
     * 阶段 1：从本地缓存读取对应 objectId 的位图，命中则在主线程回调，否则启动新线程进入阶段 2 下载。
     */
    private fun loadFromCache() {
        try {
            // A cache hit also assigns skin.bitmap, so code holding the same Skin object can read
            // the image without another load.
            val bitmap = SkinManager.loadBitmapFromCache(skin.objectId)
            if (bitmap != null) {
                skin.bitmap = bitmap
                Handler(Looper.getMainLooper()).post(
                    CacheHitCallback(callback, bitmap)
                )
            } else {
                // The miss is handled on a new thread rather than inline, so the network work does
                // not run on the thread that called run with mode 0. That caller returns right
                // after start.
                Thread(
                    SkinLoadTask(skin, callback, 1)
                ).start()
            }
        } catch (e: Exception) {
            Log.e("SkinManager", "加载皮肤图片失败", e)
            Handler(Looper.getMainLooper()).post(
                CacheHitCallback(callback, null)
            )
        }
    }

    /**
     * 阶段 2：通过 [HttpURLConnection] 从远端 URL 下载位图，解码后保存至本地缓存（调用 [SkinManager.saveBitmapToCache]），并调用 [callback] 返回解码结果。
     *
     * 任一环节失败均记录日志并回调 null：
     * 包括 HTTP 响应码非 200、解码失败（[BitmapFactory.decodeStream] 返回 null）、网络异常等。
     */
    private fun downloadAndCache() {
        val skinName = skin.name
        val url = skin.imageUrl

        try {
            // A value without a scheme gets the https scheme added in front. Any value starting
            // with http, which also covers https, is used unchanged.
            val requestUrl = if (!url.startsWith("http")) {
                "https://$url"
            } else {
                url
            }

            val connection = URL(requestUrl).openConnection() as HttpURLConnection
            // Both timeouts are 15 000 ms. A slow connect or read throws and ends in the catch
            // block, which posts null.
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0")

            connection.connect()
            val responseCode = connection.responseCode
            // Any status other than 200 is treated as failure and posts null without reading the
            // body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("SkinManager", "HTTP错误: $responseCode, URL: $requestUrl")
                Handler(Looper.getMainLooper()).post(
                    DownloadResultCallback(callback, null)
                )
                return
            }

            val inputStream = connection.inputStream
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            connection.disconnect()

            if (bitmap != null) {
                // The bitmap is written to the cache before the callback is posted, so a later
                // mode 0 task for the same objectId can find it.
                SkinManager.saveBitmapToCache(skin.objectId, bitmap)
                skin.bitmap = bitmap
                Handler(Looper.getMainLooper()).post(
                    DownloadResultCallback(callback, bitmap)
                )
            } else {
                Log.e("SkinManager", "无法解码图片: $skinName")
                Handler(Looper.getMainLooper()).post(
                    DownloadResultCallback(callback, null)
                )
            }
        } catch (e: Exception) {
            // Logs the original url rather than requestUrl, because requestUrl exists only inside
            // the try block.
            Log.e("SkinManager", "加载皮肤图片失败: $skinName, URL: $url", e)
            Handler(Looper.getMainLooper()).post(
                DownloadResultCallback(callback, null)
            )
        }
    }

    /**
     * 缓存读取回调：把已加载好的 Bitmap（可为 null）传给 [callback]。
     */
    private class CacheHitCallback(
        private val callback: (Bitmap?) -> Unit,
        private val bitmap: Bitmap?
    ) : Runnable {
        override fun run() {
            callback.invoke(bitmap)
        }
    }

    /**
     * 下载结果回调：成功时传回解码后的 Bitmap；失败时传 null 给 [callback]。
     */
    private class DownloadResultCallback(
        private val callback: (Bitmap?) -> Unit,
        private val result: Bitmap?
    ) : Runnable {
        override fun run() {
            callback.invoke(result)
        }
    }
}
