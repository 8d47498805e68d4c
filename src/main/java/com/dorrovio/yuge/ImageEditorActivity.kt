/*
 * Loads an image from a cache file and shows it in a matrix-scaled ImageView for panning and pinch
 * zoom. An overlay view shows the circle or rectangle crop the user picks. The matrices, touch
 * point, mid point, mode and scale fields are public and shared with the touch and scale
 * listeners, which receive this activity in onCreate. All four buttons use one listener class with
 * a code per button. resetCropButtons returns to the no-crop state.
 */
package com.dorrovio.yuge

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.tasks.SwitchRunnable
import touch.ViewTouchListener
import java.io.File
import kotlin.math.sqrt

class ImageEditorActivity : AppCompatActivity() {

    lateinit var imageView: ImageView
    lateinit var cropOverlayView: CropOverlayView
    lateinit var btnCircleCrop: Button
    lateinit var btnRectangleCrop: Button
    private lateinit var btnConfirm: Button
    private lateinit var btnCancel: Button
    var sourceBitmap: Bitmap? = null
    lateinit var scaleDetector: ScaleGestureDetector
    val imageMatrix = Matrix()
    val savedMatrix = Matrix()
    var mode = MODE_NONE
    val lastTouch = PointF()
    var scale = 1f
    val midPoint = PointF()

    companion object {
        private const val MODE_NONE = 0

        // Draws a white circle on a cleared bitmap of the same size, then draws the source with
        // SRC_IN so only pixels inside the circle remain. The radius is half the shorter side. For
        // example, 200×100 gives a circle of radius 50 centred at (100, 50), with transparent
        // bands on both sides.
        fun makeCircular(bitmap: Bitmap): Bitmap {
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val paint = Paint().apply {
                isAntiAlias = true
                color = Color.WHITE
            }
            val srcPaint = Paint().apply { isAntiAlias = true }

            val cx = bitmap.width / 2f
            val cy = bitmap.height / 2f
            val radius = Math.min(cx, cy)

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas.drawCircle(cx, cy, radius, paint)
            srcPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, 0f, 0f, srcPaint)
            srcPaint.xfermode = null
            return output
        }

        // Distance between the first two pointers. The event must hold at least two pointers, or
        // getX(1) has no pointer to read. For example, points (0,0) and (3,4) give 5.
        fun spacing(event: MotionEvent): Float {
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            return sqrt((x * x + y * y).toDouble()).toFloat()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_image_editor)

        imageView = findViewById(ViewIds.imageView)
        cropOverlayView = findViewById(ViewIds.cropOverlayView)
        btnCircleCrop = findViewById(ViewIds.btnCircleCrop)
        btnRectangleCrop = findViewById(ViewIds.btnRectangleCrop)
        btnConfirm = findViewById(ViewIds.btnConfirm)
        btnCancel = findViewById(ViewIds.btnCancel)

        // 从缓存文件加载图片
        try {
            val tempFile = File(cacheDir, "temp_image.png")
            if (tempFile.exists()) {
                // decodeFile yields null for a file it cannot decode, and the check below catches
                // that.
                sourceBitmap = BitmapFactory.decodeFile(tempFile.absolutePath)
            }
        } catch (e: Exception) {
            Log.e("ImageUtils", "Error loading bitmap from temp file", e)
        }

        // Covers a missing file, a failed decode and a thrown error alike, and ends the activity
        // with RESULT_CANCELED.
        if (sourceBitmap == null) {
            Toast.makeText(this, "无法加载图片", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        imageView.setImageBitmap(sourceBitmap)
        // MATRIX draws the image through a transform instead of a fixed fit, which panning and
        // zooming need.
        imageView.scaleType = ImageView.ScaleType.MATRIX
        // Posted to run after onCreate returns, and given the non-null bitmap.
        sourceBitmap?.let { imageView.post(SwitchRunnable(1, this, it)) }

        scaleDetector = ScaleGestureDetector(this, ImageScaleListener(this))

        imageView.setOnTouchListener(ViewTouchListener(1, this))

        // 设置裁剪框与 ImageView 同步
        cropOverlayView.setImageView(imageView)
        
        // 初始不显示裁剪框
        cropOverlayView.visibility = View.INVISIBLE

        // Codes 0 to 3 select circle, rectangle, confirm and cancel in the shared listener.
        btnCircleCrop.setOnClickListener(CropModeClickListener(this, 0))
        btnRectangleCrop.setOnClickListener(CropModeClickListener(this, 1))
        btnConfirm.setOnClickListener(CropModeClickListener(this, 2))
        btnCancel.setOnClickListener(CropModeClickListener(this, 3))
    }
    
    /**
     * 0 is the no-crop state that resetCropButtons returns to.
     */
    var cropMode = 0
    
    fun resetCropButtons() {
        cropMode = 0
        cropOverlayView.visibility = View.INVISIBLE
        btnCircleCrop.text = "圆形裁切"
        btnRectangleCrop.text = "方形裁切"
    }

}
