/*
 * Draws one line of text at the view centre, stroked in white and filled with a drifting rainbow
 * gradient, while it rocks about its centre. Each onDraw advances two counters, rebuilds the fill
 * shader and calls invalidate, so frames keep coming. onSizeChanged measures the text that sizes
 * the gradient, and setText reruns it.
 */
package com.dorrovio.yuge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin

/**
 * 标题：描边 + 渐变填充 + 左右摆动 动画
 */
class AnimatedTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    // ---------- 绘制用 Paint ----------
    private val fillPaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        textSize = 45f * resources.displayMetrics.density
        typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        setShadowLayer(8f, 3f, 3f, Color.parseColor("#80000000"))
    }
    private val outlinePaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        textSize = 45f * resources.displayMetrics.density
        typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        style = Paint.Style.STROKE
        strokeWidth = 3f * resources.displayMetrics.density
        color = Color.parseColor("#FFFFFF")
    }
    private var text = "见缝插针天赋版"

    // ---------- 摆动角度 ----------
    private var angle = 0f
    private val amplitude = 4f   // 摆动最大角度
    private val frequency = 0.8f // 频率

    // ---------- 摆动时间 ----------
    private var phase = 0f

    // ---------- 渐变色数组 ----------
    private val gradientColors = intArrayOf(
        Color.parseColor("#FF2D55"), Color.parseColor("#FF5F3D"), Color.parseColor("#FF9500"),
        Color.parseColor("#FFB100"), Color.parseColor("#FFCC00"), Color.parseColor("#A3E635"),
        Color.parseColor("#34C759"), Color.parseColor("#22D3EE"), Color.parseColor("#007AFF"),
        Color.parseColor("#818CF8"), Color.parseColor("#AF52DE"), Color.parseColor("#E879F9"),
        Color.parseColor("#FF2D55")
    )

    // ---------- 渐变偏移 ----------
    private var shift = 0f
    /**
     * Added to shift each frame. After 1000 frames shift reaches 3.0, moving the gradient start by
     * 3 * textWidth, exactly one tile, so the colours cycle once per 1000 frames.
     */
    private val shiftSpeed = 0.003f

    // ---------- 文字尺寸 ----------
    private var textWidth = 0f
    private var textHeight = 0f

    init { invalidate() }

    /**
     * The gradient spans three text widths from textWidth * shift. Its first and last colours are
     * equal, so REPEAT tiles join without a hard edge. Before onSizeChanged runs, both sizes are
     * 0.
     */
    private fun updateShader() {
        // 用 REPEAT 保证循环无缝
        fillPaint.shader = LinearGradient(
            /* x0 = */ textWidth * shift,
            /* y0 = */ 0f,
            /* x1 = */ textWidth * shift + textWidth * 3, // 3 倍文字宽度
            /* y1 = */ textHeight,
            /* colors = */ gradientColors,
            /* positions = */ null,
            /* tile = */ Shader.TileMode.REPEAT
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // sin(phase * 0.8) advances 0.024 radians per frame, so the angle swings between -4 and +4
        // degrees about every 262 frames.
        phase += 0.03f

        // 1. 移动渐变
        shift += shiftSpeed
        updateShader()

        // 2. 摆动
        angle = amplitude * sin(phase * frequency)
        val cx = width / 2f
        val cy = height / 2f

        canvas.save()
        canvas.translate(cx, cy)
        // The stroke is drawn before the fill, so the fill covers its inner half. The baseline
        // sits textHeight / 2 below centre, which roughly centres the glyphs.
        canvas.rotate(angle)

        // 3. 描边
        canvas.drawText(text, 0f, textHeight / 2f, outlinePaint)
        // 4. 填充
        canvas.drawText(text, 0f, textHeight / 2f, fillPaint)

        canvas.restore()
        // Requesting a new frame from inside onDraw keeps the animation running while the view is
        // drawn.
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val bounds = Rect()
        fillPaint.getTextBounds(text, 0, text.length, bounds)
        textWidth = bounds.width().toFloat()
        textHeight = bounds.height().toFloat()
        updateShader()
    }

    fun setText(newText: String) {
        text = newText
        // Re-measures at the current size so the gradient width follows the new text.
        onSizeChanged(width, height, width, height)
        invalidate()
    }
}
