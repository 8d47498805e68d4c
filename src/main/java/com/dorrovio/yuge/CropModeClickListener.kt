package com.dorrovio.yuge

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.Toast

/**
 * Modes 0 and 1 toggle the circle or square overlay, 2 confirms the crop, and any other value
 * cancels. activity.cropMode uses 0 for none, 1 for circle and 2 for square.
 */
class CropModeClickListener(
    private val activity: ImageEditorActivity,
    private val mode: Int  // 0=圆形, 1=方形, 2=确认, 其他=取消
) : View.OnClickListener {

    override fun onClick(v: android.view.View?) {
        when (mode) {
            0 -> {
                // 圆形裁切
                if (activity.cropMode == 1 && activity.cropOverlayView.visibility == android.view.View.VISIBLE) {
                    activity.resetCropButtons()
                } else {
                    activity.cropMode = 1
                    activity.cropOverlayView.setCropMode(CropMode.CIRCLE)
                    activity.cropOverlayView.visibility = android.view.View.VISIBLE
                    // Runs after the shape is set so the rectangle fits that shape.
                    activity.cropOverlayView.updateCropRect()
                    activity.btnCircleCrop.text = "取消圆形"
                    activity.btnRectangleCrop.text = "方形裁切"
                }
            }

            1 -> {
                // 方形裁切
                if (activity.cropMode == 2 && activity.cropOverlayView.visibility == android.view.View.VISIBLE) {
                    activity.resetCropButtons()
                } else {
                    activity.cropMode = 2
                    activity.cropOverlayView.setCropMode(CropMode.RECTANGLE)
                    activity.cropOverlayView.visibility = android.view.View.VISIBLE
                    activity.cropOverlayView.updateCropRect()
                    activity.btnRectangleCrop.text = "取消方形"
                    activity.btnCircleCrop.text = "圆形裁切"
                }
            }

            2 -> {
                // 确认裁切
                if (activity.cropMode == 0) {
                    Toast.makeText(activity, "请先选择裁剪方式", Toast.LENGTH_SHORT).show()
                    return
                }

                var result: Bitmap? = null

                try {
                    val srcBitmap = activity.sourceBitmap
                    if (srcBitmap != null) {
                        val cropRectOnBitmap = activity.cropOverlayView.getCropRectOnBitmap(
                            srcBitmap,
                            activity.imageMatrix
                        )

                        if (cropRectOnBitmap != null) {
                            // 使用正方形区域裁切
                            val size =
                                minOf(cropRectOnBitmap.width(), cropRectOnBitmap.height())
                                    .toInt()
                            val squareBitmap =
                                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

                            val canvas = Canvas(squareBitmap)
                            canvas.drawBitmap(
                                srcBitmap,
                                Rect(
                                    cropRectOnBitmap.left.toInt(),
                                    cropRectOnBitmap.top.toInt(),
                                    (cropRectOnBitmap.left + size).toInt(),
                                    (cropRectOnBitmap.top + size).toInt()
                                ),
                                Rect(0, 0, size, size),
                                null
                            )

                            // Circle mode masks the square to a circle; square mode keeps it as
                            // is.
                            result = if (activity.cropMode == 1) {
                                // 圆形裁切：转换为圆形
                                ImageEditorActivity.makeCircular(squareBitmap)
                            } else {
                                squareBitmap
                            }
                        } else {
                            // result stays null here, so the failure toast below is also shown.
                            Toast.makeText(activity, "裁剪区域无效", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    result = null
                }

                if (result != null) {
                    val uri = AppSession.saveBitmapToTempFile(activity, result)
                    if (uri != null) {
                        // 直接通过Result返回
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    } else {
                        Toast.makeText(activity, "保存裁剪图片失败，请重试", Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(activity, "裁剪失败，请重试", Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                // 取消
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
        }
    }
}
