package com.dorrovio.yuge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * 过渡动画视图
 * 使用 SoundPool 播放页面切换音效
 */
class TransitionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Holds the fragment list and the last frame time that onDraw reads and updates.
     */
    val particleSystem = ParticleSystem(context)
    var fadeAlpha = 0f

    // SoundPool 用于音效播放
    val soundPool: SoundPool
    val breakSoundId: Int
    var isSoundLoaded = false

    // 背景视图引用
    private var gameView: GameView? = null
    /**
     * While true, onDraw moves and draws the fragments and keeps requesting frames. Once false,
     * nothing is drawn and the loop stops.
     */
    var animating = false
    private var transitionListener: TransitionListener? = null

    companion object {
        const val ZERO: Int = 0
    }

    /**
     * The load listener is set before load so a quick completion is not missed. isSoundLoaded
     * becomes true only when breakSoundId loads with status 0.
     */
    init {
        // 初始化 SoundPool
        // 创建 AudioAttributes，指定用途为游戏音效，内容类型为提示音效
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME) // 游戏模式
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION) // 音效类型
            .build()

        // With one stream, only one sound can play at a time.
        soundPool = SoundPool.Builder()
            .setMaxStreams(1) // 同时播放的最大流数量
            .setAudioAttributes(audioAttributes) // 设置音频属性
            .build()

        // 设置加载完成监听器
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            // status == 0 表示加载成功
            if (status == 0 && sampleId == breakSoundId) {
                isSoundLoaded = true
            }
        }

        // 预加载音效资源
        breakSoundId = soundPool.load(context, SoundIds.break_sound, 1)
    }

    /**
     * 创建多边形碎片（按钮打散效果）
     */
    fun scatterViews(group: ViewGroup) {
        for (child in group.children) {
            when {
                // This check runs before the ViewGroup branch, so the user info layout and all of
                // its children are never scattered.
                child.id == ViewIds.userInfoLayout -> continue
                child is ViewGroup -> scatterViews(child)
                // Button is a TextView, so this matches both; the color branch below tells them
                // apart.
                child is Button || child is TextView -> {
                    val location = IntArray(2)
                    // Fragments use the control's screen coordinates.
                    child.getLocationOnScreen(location)

                    val color = if (child is Button) {
                        // 按钮使用紫色
                        Color.parseColor("#7B1FA2")
                    } else {
                        (child as TextView).currentTextColor
                    }

                    val x = location[0].toFloat()
                    val y = location[1].toFloat()
                    val width = child.width.toFloat()
                    val height = child.height.toFloat()

                    // 在控件范围内生成随机大小、位置、方向与转速的碎片
                    val fragments = ArrayList<RandomPolygon>()
                    for (n in 0 until 15) {
                        // The divisor is in [3, 5), so a fragment is a fifth to a third of the
                        // control. A width of 300 gives 60 to 100.
                        val fragmentWidth = width / (Random.nextFloat() * 2 + 3)
                        val fragmentHeight = height / (Random.nextFloat() * 2 + 3)
                        // Keeps each fragment inside the control's bounds.
                        val fragmentX = x + (width - fragmentWidth) * Random.nextFloat()
                        val fragmentY = y + (height - fragmentHeight) * Random.nextFloat()
                        val fragment = RandomPolygon(
                            fragmentX,
                            fragmentY,
                            fragmentWidth,
                            fragmentHeight,
                            color,
                            Random.nextFloat() * 360f
                        )
                        // Each fragment flies at 500 to 1000 px/s in a random direction.
                        val speed = Random.nextFloat() * 500f + 500f
                        val angle = Math.toRadians(Random.nextDouble(0.0, 360.0))
                        fragment.velocityX = (cos(angle) * speed).toFloat()
                        fragment.velocityY = (sin(angle) * speed).toFloat()
                        // Spin is between -360 and 360 degrees per second.
                        fragment.rotationSpeed = Random.nextFloat() * 720f - 360f
                        fragments.add(fragment)
                        particleSystem.items.add(fragment)
                    }
                    // The control is hidden so only its fragments remain.
                    child.visibility = INVISIBLE
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (animating) {
            // 更新多边形碎片
            val currentTime = System.currentTimeMillis()
            val lastTime = particleSystem.timestamp

            val polygonsCopy = particleSystem.items

            // The first frame only records the time, because there is no interval to move by yet.
            if (lastTime == 0L) {
                particleSystem.timestamp = currentTime
            } else {
                // Converts milliseconds to seconds: 16 ms gives 0.016.
                val deltaTime = (currentTime - lastTime) / 1000f
                particleSystem.timestamp = currentTime

                val iterator = polygonsCopy.iterator()
                while (iterator.hasNext()) {
                    val poly = iterator.next()

                    poly.centerX += poly.velocityX * deltaTime
                    poly.centerY += poly.velocityY * deltaTime
                    // rotation is the angle in degrees that canvas.rotate uses below.
                    poly.rotation += poly.rotationSpeed * deltaTime

                    // 应用阻力
                    poly.velocityX *= 0.99f
                    // Gravity of 980 px/s² is added before damping. The 0.99 damping applies per
                    // frame, so at 60 frames it keeps about 0.55 of the speed each second.
                    poly.velocityY += 980f * deltaTime
                    poly.velocityY *= 0.99f
                    poly.rotationSpeed *= 0.99f

                    // 移除透明度为0或飞出屏幕的碎片
                    if (poly.opacity <= 0 || poly.centerY > particleSystem.context.resources.displayMetrics.heightPixels * 2) {
                        // A fragment is dropped once it is fully transparent or falls below twice
                        // the screen height.
                        iterator.remove()
                    }
                }

            }

            // 绘制所有碎片
            polygonsCopy.forEach { poly ->
                canvas.save()

                val paint = poly.paint
                // Opacity 0..1 maps to alpha 0..255.
                paint.alpha = (poly.opacity * 255).toInt()

                // Translating before rotating makes the rotation pivot on the fragment's center.
                canvas.translate(poly.centerX, poly.centerY)
                canvas.rotate(poly.rotation)
                canvas.drawPath(poly.path, paint)

                canvas.restore()
            }

            // 绘制新背景（从下层逐渐显现）
            gameView?.let { newBackground ->
                // 创建临时层用于透明度控制
                canvas.save()

                // 创建透明度画笔
                val paint = Paint()
                // The layer is composited with this alpha, so the whole GameView fades by
                // fadeAlpha; at 0 it is invisible. It is drawn after the fragments, so it covers
                // them.
                paint.alpha = (fadeAlpha * 255).toInt()

                // 使用 saveLayer 实现透明度
                val saveCount = canvas.saveLayer(
                    0f, 0f,
                    width.toFloat(), height.toFloat(),
                    paint
                )

                // 直接绘制 GameView，它会绘制自己保持的背景
                newBackground.draw(canvas)

                canvas.restoreToCount(saveCount)
                canvas.restore()
            }

            invalidate()
        }
    }

    fun setGameView(gameView: GameView) {
        this.gameView = gameView
    }

    fun setTransitionListener(listener: TransitionListener) {
        transitionListener = listener
    }

    // Stops the fragments and hands on to the listener, which opens the game
    fun onTransitionFinished() {
        animating = false
        transitionListener?.onTransitionCompleted()
    }
}
