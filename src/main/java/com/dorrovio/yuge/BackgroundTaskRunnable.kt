/*
 * Runs one of two UI jobs chosen by type: 0 shows a notice dialog built from a LeanCloud notice
 * object, and 1 puts a preview bitmap into a skin store image view. The three untyped args are
 * cast per branch, so a caller must pass them in the order and types that branch expects, or the
 * cast throws. Both branches touch views or dialogs, so the runnable must run on the main thread.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap
import android.widget.ImageView

import cn.leancloud.LCObject

class BackgroundTaskRunnable(
    val type: Int,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?
) : Runnable {

    override fun run() {
        // Any other type value does nothing.
        when (type) {
            0 -> showNotice(
                arg1 as LCObject,
                arg2 as MainActivity,
                arg3 as CompletionCallback
            )
            1 -> showPreview(arg1 as Bitmap?, arg2 as SkinStoreActivity, arg3 as ImageView)
        }
    }

    private fun showNotice(notice: LCObject, ctx: MainActivity, onComplete: CompletionCallback) {
        try {
            val title = notice.getString("title") ?: "系统通知"
            val content = notice.getString("content") ?: "暂无内容"
            val canClose = if (notice.has("canClose")) notice.getBoolean("canClose") else true
            val updateUrl = notice.getString("updateUrl")
            // Missing fields fall back to defaults: the dialog can be closed, and noticeType is 1
            // unless the notice sets it.
            val noticeType = if (notice.has("noticeType")) notice.getInt("noticeType") else 1

            if (notice.has("targetVersion")) {
                var targetVersion = 0
                try {
                    val targetVal = notice.get("targetVersion")
                    // The stored value may be any number or a string. A string such as "1" gives
                    // 1, while a non-numeric string or any other type gives 0.
                    targetVersion = when (targetVal) {
                        is Int -> targetVal
                        is Number -> targetVal.toInt()
                        is String -> targetVal.toIntOrNull() ?: 0
                        else -> 0
                    }
                } catch (e: Exception) {
                    android.util.Log.e("AppNoticeManager", "解析目标版本失败", e)
                }

                // Only a target of 1 skips the dialog and goes straight on. A failed parse gives
                // 0, so the dialog still shows. A Double such as 1.7 truncates to 1 and is
                // skipped.
                if (targetVersion == 1) {
                    onComplete.invoke()
                } else {
                    showUpdateDialog(ctx, title, content, canClose, updateUrl, noticeType, onComplete)
                }
            } else {
                // 未设置 targetVersion 时直接显示弹窗
                showUpdateDialog(ctx, title, content, canClose, updateUrl, noticeType, onComplete)
            }
        } catch (e: Exception) {
            android.util.Log.e("AppNoticeManager", "显示弹窗时发生错误", e)
            // Calling onComplete after any failure lets the caller's flow continue without the
            // dialog.
            onComplete.invoke()
        }
    }

    private fun showPreview(bmp: Bitmap?, ctx: SkinStoreActivity, imgPreview: ImageView) {
        // A null bitmap leaves both the preview and previewBitmap unchanged.
        bmp?.let {
            ctx.previewBitmap = it
            imgPreview.setImageBitmap(it)
            val r: Float = it.width.toFloat() / it.height.toFloat()
            // For example, 1200x300 gives 4.0 and uses CENTER_INSIDE, while 800x600 gives about
            // 1.33 and uses FIT_CENTER.
            if (r > 3.0f || r < 0.33f) {
                imgPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
            } else {
                imgPreview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        }
    }

}
