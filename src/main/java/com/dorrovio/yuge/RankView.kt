/*
 * Draws a rounded card with a rank icon, the rank name from RankManager, the current points, and
 * either a progress bar toward the next threshold or a top-rank notice. setRankInfo sets the
 * level, points and next threshold at once. setRankInfoWithAnimation sets the same state, then
 * steps the points from an old value to a new one, redrawing at each step. onDraw reads only
 * rankLevel, rankPoints and nextThreshold, and the single animator is cancelled before a new one
 * starts and when the view is detached.
 */
package com.dorrovio.yuge

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.max
import kotlin.math.min
import androidx.core.content.ContextCompat

/**
 * 段位显示组件
 * 显示用户段位、积分和升级进度
 */
class RankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.parseColor("#F5F5F5")
    }
    
    private val titlePaint = Paint().apply {
        color = Color.BLACK
        textSize = 40f
        textAlign = Paint.Align.LEFT
        isFakeBoldText = true
        isAntiAlias = true
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
    
    private val subtitlePaint = Paint().apply {
        color = Color.parseColor("#666666")
        textSize = 32f
        textAlign = Paint.Align.LEFT
        isAntiAlias = true
    }
    
    private val trackPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.parseColor("#DDDDDD")
    }
    
    private val progressPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.parseColor("#4CAF50")
    }
    
    // 当前段位等级
    private var rankLevel = DEFAULT_LEVEL
    
    // 下一个段位门槛
    private var nextThreshold: Int? = null
    
    // 积分
    private var rankPoints = 0
    
    // 动画
    private var animator: ValueAnimator? = null
    
    // 段位图标资源ID
    private val rankIcons = listOf(
        R.drawable.ic_rank_bronze,
        R.drawable.ic_rank_silver,
        R.drawable.ic_rank_gold,
        R.drawable.ic_rank_platinum,
        R.drawable.ic_rank_diamond,
        R.drawable.ic_rank_king
    )

    /**
     * Until a setter runs, nextThreshold stays null, so the card shows level 0 with the top-rank
     * notice.
     */
    companion object {
        const val DEFAULT_LEVEL = 0
    }
    
    /**
     * 设置段位和积分数据
     * @param rankLevel 段位等级
     * @param rankPoints 积分
     */
    fun setRankInfo(rankLevel: Int, rankPoints: Int) {
        this.rankLevel = rankLevel
        this.rankPoints = rankPoints
        // The next threshold is the entry one index above rankLevel. At the last index there is
        // none, and null selects the top-rank branch in onDraw. With six thresholds, level 2 takes
        // rankThresholds[3] and level 5 takes null.
        nextThreshold = if (rankLevel < RankManager.rankThresholds.size - 1) {
            RankManager.rankThresholds[rankLevel + 1]
        } else {
            null
        }
        
        invalidate()
    }
    
    /**
     * 设置段位和积分数据（带动画）
     * @param rankLevel 段位等级
     * @param oldPoints 旧积分
     * @param newPoints 新积分
     */
    fun setRankInfoWithAnimation(rankLevel: Int, oldPoints: Int, newPoints: Int) {
        this.rankLevel = rankLevel
        // Starting at oldPoints means any frame drawn before the first animator update shows the
        // old value, not whatever an earlier call left behind.
        rankPoints = oldPoints
        nextThreshold = if (rankLevel < RankManager.rankThresholds.size - 1) {
            RankManager.rankThresholds[rankLevel + 1]
        } else {
            null
        }
        
        // 取消之前的动画
        animator?.cancel()
        
        // 创建新的动画
        animator = ValueAnimator.ofInt(oldPoints, newPoints).apply {
            // Over 1500 ms with deceleration, the count moves fast at first and settles on
            // newPoints. ofInt also counts down when newPoints is lower.
            duration = 1500
            interpolator = DecelerateInterpolator()
            // Each animated value from oldPoints to newPoints is shown as the points.
            addUpdateListener {
                // The cast holds because ofInt produces Int values.
                rankPoints = it.animatedValue as Int
                this@RankView.invalidate()
            }
        }
        
        animator?.start()
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops update callbacks from invalidating a detached view. A later
        // animated call builds a fresh animator.
        animator?.cancel()
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        val width = width.toFloat()
        val height = height.toFloat()
        val padding = 20f
        
        // 绘制背景
        canvas.drawRoundRect(0f, 0f, width, height, 20f, 20f, backgroundPaint)
        
        // 绘制段位图标
        if (rankLevel >= 0 && rankLevel < rankIcons.size) {
            // The icon is a square 70% of the view height, inset by padding on the left and
            // centred vertically. At height 200 it is 140 px with its top at 30.
            val iconSize = height * 0.7f
            val iconLeft = padding
            val iconTop = (height - iconSize) / 2
            var drawable: Drawable? = ContextCompat.getDrawable(context, rankIcons[rankLevel])
            drawable?.setBounds(
                iconLeft.toInt(),
                iconTop.toInt(),
                (iconLeft + iconSize).toInt(),
                (iconTop + iconSize).toInt()
            )
            drawable?.draw(canvas)
        } else {
            // A rankLevel outside the six icons, whether negative or too high, falls back to the
            // first icon with the same geometry.
            var drawable: Drawable? = ContextCompat.getDrawable(context, rankIcons[0])
            val iconSize = height * 0.7f
            val iconLeft = padding
            val iconTop = (height - iconSize) / 2
            drawable?.setBounds(
                iconLeft.toInt(),
                iconTop.toInt(),
                (iconLeft + iconSize).toInt(),
                (iconTop + iconSize).toInt()
            )
            drawable?.draw(canvas)
        }
        
        // 绘制段位名称和积分
        val textLeft = padding + height * 0.7f + padding
        val rankName = RankManager.getRankName(rankLevel)
        // Text starts right of the icon. At height 200, textLeft is 20 + 140 + 20 = 180, with the
        // name baseline at 80 and the points baseline at 140.
        canvas.drawText(rankName, textLeft, height * 0.4f, titlePaint)
        canvas.drawText("${rankPoints} 分", textLeft, height * 0.7f, subtitlePaint)
        
        // 绘制进度条
        nextThreshold?.let { nextThresh ->
            val currentThreshold = if (rankLevel >= 0 && rankLevel < RankManager.rankThresholds.size) {
                // This is the lower bound of the current rank, or 0 when rankLevel has no entry.
                RankManager.rankThresholds[rankLevel]
            } else {
                0
            }
            val range = nextThresh - currentThreshold
            // The ratio is the share of the span between the two thresholds already earned. With
            // bounds 100 and 300 and 200 points, min(100, 200) / 200 gives 0.5. Points beyond the
            // next threshold are capped at the full span by min.
            val progress = min(rankPoints - currentThreshold, range).toFloat() / range
            // Points below the current bound give a negative ratio, which is clamped to 0 here.
            val progressWidth = max(0f, min(1f, progress))
            
            val progressHeight = height * 0.1f
            val progressTop = height * 0.8f
            
            val progressRect = RectF(
                textLeft, progressTop, width - padding, progressTop + progressHeight
            )
            canvas.drawRoundRect(progressRect, progressHeight / 2f, progressHeight / 2f, trackPaint)
            
            // The filled part shares the track's left edge and rounding, and its width is scaled
            // by the clamped ratio.
            val activeRect = RectF(
                textLeft, progressTop, textLeft + (progressRect.right - progressRect.left) * progressWidth, progressTop + progressHeight
            )
            canvas.drawRoundRect(activeRect, progressHeight / 2f, progressHeight / 2f, progressPaint)
            
            // 绘制升级提示
            val nextLevelName = RankManager.getRankName(rankLevel + 1)
            // The shortfall is floored at 0, so passing the threshold reads 0 instead of a
            // negative number.
            val pointsNeeded = max(0, nextThresh - rankPoints)
            val upgradeText = "距离${nextLevelName}还需${pointsNeeded}分"
            
            val upgradePaint = Paint().apply {
                color = Color.parseColor("#666666")
                textSize = 24f
                textAlign = Paint.Align.RIGHT
                isAntiAlias = true
            }
            canvas.drawText(upgradeText, width - padding, progressTop - 10f, upgradePaint)
        } ?: run {
            // 已达到最高段位
            val maxLevelPaint = Paint().apply {
                color = Color.parseColor("#FF5722")
                textSize = 24f
                textAlign = Paint.Align.RIGHT
                isAntiAlias = true
                isFakeBoldText = true
            }
            // At the top rank, the notice sits right-aligned at the height where the bar's top
            // would be.
            canvas.drawText("已达到最高段位", width - padding, height * 0.8f, maxLevelPaint)
        }
    }
}
