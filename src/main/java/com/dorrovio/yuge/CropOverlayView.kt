/*
 * Draws a dimmed mask with a square or circular hole, a white border and four corner handles over
 * an image, and lets the user drag or resize that hole by touch. One RectF, cropRect, in this
 * view's coordinates, is shared by drawing, touch handling and bitmap mapping. cropRect starts
 * empty, so updateCropRect must run to give the box its starting size, and setImageView must be
 * called before getCropRectOnBitmap returns anything. Touch handling keeps the box square and at
 * least 100 pixels on a side, and shifts it back inside the view; getCropRectOnBitmap then maps it
 * through the inverse image matrix into bitmap pixels.
 */
package com.dorrovio.yuge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat

class CropOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    /**
     * Only checked for null in getCropRectOnBitmap; no other code here reads it.
     */
    private var imageView: ImageView? = null
    /**
     * Changes only the shape drawn for the mask and border; cropRect and the bitmap rectangle are
     * the same in both modes.
     */
    private var cropMode = CropMode.RECTANGLE
    
    // 裁剪框在ImageView坐标系中的位置和大小
    private val cropRect = RectF()
    
    // 触摸相关
    private enum class TouchMode {
        NONE, DRAG, RESIZE_TOP_LEFT, RESIZE_TOP_RIGHT, RESIZE_BOTTOM_LEFT, RESIZE_BOTTOM_RIGHT
    }
    /**
     * Set on ACTION_DOWN from where the finger lands, read on each ACTION_MOVE, and reset to NONE
     * on ACTION_UP or ACTION_CANCEL.
     */
    private var touchMode = TouchMode.NONE
    /**
     * Holds the last finger position, not the gesture start: ACTION_MOVE resets it after each
     * step, so deltas are per event. Moving from x 200 to 205 and then to 212 gives deltas of 5
     * and 7.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    private val handleRadius = 15f * resources.displayMetrics.density  // 控制点半径，转换为像素
    /**
     * isWithinTouchRadius compares against this with a strict less-than, so at density 2 a touch
     * under 60 pixels from a corner grabs it.
     */
    private val touchRadius = 30f * resources.displayMetrics.density   // 触摸响应区域，转换为像素
    
    /**
     * The stroke width of 4 is in raw pixels, not scaled by density like the handle sizes.
     */
    private val borderPaint = Paint().apply {
        color = ContextCompat.getColor(context, android.R.color.white)
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }
    
    /**
     * Filled over the whole view outside the crop shape in onDraw.
     */
    private val overlayPaint = Paint().apply {
        color = Color.parseColor("#80000000")
        style = Paint.Style.FILL
    }
    
    // 四个角的控制点画笔
    private val handlePaint = Paint().apply {
        // Handles are drawn at the four rectangle corners in both modes, so in CIRCLE mode they
        // sit outside the circle.
        color = ContextCompat.getColor(context, android.R.color.white)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    fun setCropMode(mode: CropMode) {
        cropMode = mode
        invalidate()
    }
    
    fun setImageView(iv: ImageView) {
        imageView = iv
    }
    
    /**
     * Returns null if setImageView was never called or the box lies wholly outside the bitmap.
     * imageMatrix must map bitmap pixels to this view's coordinates, so the overlay has to match
     * the ImageView in size and position. Example: with scale 2 and translate (10, 0), a box left
     * edge at 110 maps to bitmap x 50.
     */
    fun getCropRectOnBitmap(originalBitmap: Bitmap, imageMatrix: Matrix): RectF? {
        if (imageView == null) return null
        
        // 计算裁剪框在原始图片坐标系中的位置
        val inverseMatrix = Matrix()
        imageMatrix.invert(inverseMatrix)
        
        val cropRectInBitmap = RectF(cropRect)
        // mapRect stores the bounding box of the mapped corners, so the result is always
        // axis-aligned.
        inverseMatrix.mapRect(cropRectInBitmap)
        
        // 确保裁剪区域在图片范围内
        if (!cropRectInBitmap.intersect(0f, 0f, originalBitmap.width.toFloat(), originalBitmap.height.toFloat())) return null
        
        // intersect clips the result to the bitmap: a box spanning bitmap x -20 to 80 on a bitmap
        // 60 pixels wide comes back as 0 to 60.
        return cropRectInBitmap
    }
    
    /**
     * Resets the box to a square whose side is 70 percent of the shorter view side, centred in the
     * view. For 1080 by 1920 the side is 756, giving left 162, top 582, right 918 and bottom 1338.
     */
    fun updateCropRect() {
        val w = width
        val h = height
        if (w <= 0 || h <= 0) {
            // Before layout, width and height are zero, so the call re-queues itself on the view's
            // message queue and repeats until the view has a size.
            post { updateCropRect() }
            return
        }
        
        val size = (minOf(w, h) * 0.7f)
        val centerX = w / 2f
        val centerY = h / 2f
        
        cropRect.set(
            centerX - size / 2,
            centerY - size / 2,
            centerX + size / 2,
            centerY + size / 2
        )
        invalidate()
    }
    
    fun isWithinTouchRadius(x: Float, y: Float, centerX: Float, centerY: Float): Boolean {
        val dx = x - centerX
        val dy = y - centerY
        return Math.sqrt((dx * dx + dy * dy).toDouble()) < touchRadius
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // 绘制遮罩层（先保存画布状态）
        canvas.save()
        
        // 创建裁剪路径
        val clipPath = Path()
        
        when (cropMode) {
            CropMode.CIRCLE -> {
                val radius = minOf(cropRect.width(), cropRect.height()) / 2
                clipPath.addCircle(cropRect.centerX(), cropRect.centerY(), radius, Path.Direction.CW)
            }
            CropMode.RECTANGLE -> {
                clipPath.addRect(cropRect, Path.Direction.CW)
            }
        }
        
        // 裁剪掉裁剪框内的区域，只绘制框外的遮罩
        canvas.clipOutPath(clipPath)
        // clipOutPath (API level 26 and up) removes the crop shape from the clip, so this
        // full-view rectangle dims only the area outside it; save and restore keep that clip from
        // hiding the border and handles drawn next.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlayPaint)
        
        // 恢复画布状态
        canvas.restore()
        
        // 绘制裁剪框边框
        when (cropMode) {
            CropMode.CIRCLE -> {
                val radius = minOf(cropRect.width(), cropRect.height()) / 2
                canvas.drawCircle(cropRect.centerX(), cropRect.centerY(), radius, borderPaint)
            }
            CropMode.RECTANGLE -> {
                canvas.drawRect(cropRect, borderPaint)
            }
        }
        
        // 绘制控制点（四个角）
        val corners = listOf(
            Pair(cropRect.left, cropRect.top),      // 左上
            Pair(cropRect.right, cropRect.top),     // 右上
            Pair(cropRect.left, cropRect.bottom),   // 左下
            Pair(cropRect.right, cropRect.bottom)   // 右下
        )
        
        corners.forEach { (x, y) ->
            canvas.drawCircle(x, y, handleRadius, handlePaint)
        }
    }
    
    /**
     * Returning true on ACTION_DOWN claims the gesture, so the later MOVE and UP events arrive
     * here; returning false outside the box lets the touch reach views below.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 检测触摸位置
                when {
                    // Corners are tested before the box interior and in this order, so a touch
                    // near a corner resizes rather than drags, and on a box small enough for the
                    // handle areas to overlap, top-left wins.
                    isWithinTouchRadius(event.x, event.y, cropRect.left, cropRect.top) -> {
                        touchMode = TouchMode.RESIZE_TOP_LEFT
                        touchStartX = event.x
                        touchStartY = event.y
                        return true
                    }
                    isWithinTouchRadius(event.x, event.y, cropRect.right, cropRect.top) -> {
                        touchMode = TouchMode.RESIZE_TOP_RIGHT
                        touchStartX = event.x
                        touchStartY = event.y
                        return true
                    }
                    isWithinTouchRadius(event.x, event.y, cropRect.left, cropRect.bottom) -> {
                        touchMode = TouchMode.RESIZE_BOTTOM_LEFT
                        touchStartX = event.x
                        touchStartY = event.y
                        return true
                    }
                    isWithinTouchRadius(event.x, event.y, cropRect.right, cropRect.bottom) -> {
                        touchMode = TouchMode.RESIZE_BOTTOM_RIGHT
                        touchStartX = event.x
                        touchStartY = event.y
                        return true
                    }
                    cropRect.contains(event.x, event.y) -> {
                        touchMode = TouchMode.DRAG
                        touchStartX = event.x
                        touchStartY = event.y
                        return true
                    }
                    else -> {
                        touchMode = TouchMode.NONE
                        return false
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.x - touchStartX
                val deltaY = event.y - touchStartY
                
                val w = width.toFloat()
                val h = height.toFloat()
                
                when (touchMode) {
                    // Moves the whole box, then shifts it back inside the view edge by edge
                    // without changing its size.
                    TouchMode.DRAG -> {
                        cropRect.offset(deltaX, deltaY)
                        // 确保不超出边界
                        if (cropRect.left < 0) cropRect.offset(-cropRect.left, 0f)
                        if (cropRect.top < 0) cropRect.offset(0f, -cropRect.top)
                        if (cropRect.right > w) cropRect.offset(w - cropRect.right, 0f)
                        if (cropRect.bottom > h) cropRect.offset(0f, h - cropRect.bottom)
                    }
                    TouchMode.RESIZE_TOP_LEFT -> {
                        // The bottom-right corner stays fixed. The box becomes a square of the
                        // shorter side, then grows back to 100 pixels if it is smaller. Example:
                        // box (100,100)-(400,400) moved by dx -50 and dy +20 gives left 50 and top
                        // 120, so width 350 and height 280; the side becomes 280, and left and top
                        // both become 120.
                        cropRect.left += deltaX
                        cropRect.top += deltaY
                        // 保持正方形（使用较小的边长）
                        val size = minOf(cropRect.width(), cropRect.height())
                        cropRect.left = cropRect.right - size
                        cropRect.top = cropRect.bottom - size
                        // 限制最小大小
                        if (cropRect.width() < 100) cropRect.left = cropRect.right - 100
                        if (cropRect.height() < 100) cropRect.top = cropRect.bottom - 100
                    }
                    TouchMode.RESIZE_TOP_RIGHT -> {
                        // Mirror of the top-left case, with the bottom-left corner fixed.
                        cropRect.right += deltaX
                        cropRect.top += deltaY
                        val size = minOf(cropRect.width(), cropRect.height())
                        cropRect.right = cropRect.left + size
                        cropRect.top = cropRect.bottom - size
                        if (cropRect.width() < 100) cropRect.right = cropRect.left + 100
                        if (cropRect.height() < 100) cropRect.top = cropRect.bottom - 100
                    }
                    TouchMode.RESIZE_BOTTOM_LEFT -> {
                        // Mirror case with the top-right corner fixed.
                        cropRect.left += deltaX
                        cropRect.bottom += deltaY
                        val size = minOf(cropRect.width(), cropRect.height())
                        cropRect.left = cropRect.right - size
                        cropRect.bottom = cropRect.top + size
                        if (cropRect.width() < 100) cropRect.left = cropRect.right - 100
                        if (cropRect.height() < 100) cropRect.bottom = cropRect.top + 100
                    }
                    TouchMode.RESIZE_BOTTOM_RIGHT -> {
                        // Mirror case with the top-left corner fixed; the 100-pixel minimum is in
                        // raw pixels.
                        cropRect.right += deltaX
                        cropRect.bottom += deltaY
                        val size = minOf(cropRect.width(), cropRect.height())
                        cropRect.right = cropRect.left + size
                        cropRect.bottom = cropRect.top + size
                        if (cropRect.width() < 100) cropRect.right = cropRect.left + 100
                        if (cropRect.height() < 100) cropRect.bottom = cropRect.top + 100
                    }
                    // No gesture was claimed, so this returns without moving or redrawing.
                    TouchMode.NONE -> return false
                }
                
                // 确保裁剪框不超出边界
                if (cropRect.left < 0) cropRect.offset(-cropRect.left, 0f)
                // After a resize the box is shifted, not shrunk, back inside the view: if the
                // right edge reaches 1100 in a view 1080 wide, the box moves 20 pixels left.
                if (cropRect.top < 0) cropRect.offset(0f, -cropRect.top)
                if (cropRect.right > w) cropRect.offset(w - cropRect.right, 0f)
                if (cropRect.bottom > h) cropRect.offset(0f, h - cropRect.bottom)
                
                touchStartX = event.x
                touchStartY = event.y
                invalidate()
                return true
            }
            // Ends the gesture; the next ACTION_DOWN must hit a corner or the box again to start
            // another.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchMode = TouchMode.NONE
                return true
            }
        }
        
        // Any other action, such as a second pointer going down, is not handled.
        return false
    }
}

//裁剪模式
enum class CropMode {
    /**
     * CIRCLE uses the same square cropRect, so getCropRectOnBitmap returns the circle's bounding
     * square.
     */
    CIRCLE,      // 圆形
    RECTANGLE    // 正方形
}
