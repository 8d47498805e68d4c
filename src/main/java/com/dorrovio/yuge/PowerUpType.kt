/*
 * Describes one needle-game talent, picked entirely by the integer type. That one value selects
 * the display name, the description, an ASCII id, a theme color, a drawn preview icon and the
 * flags flipped on a GameView. Values 0 to 11 each have their own branch in every switch, and
 * every other integer, negatives included, falls to the swift-needle branch. getPreview builds a
 * new square bitmap from Canvas primitives scaled by size, so any icon size works. applyToGame and
 * removeFromGame touch the same enable flags, but removal also resets leftover state such as
 * marbles, buff flags and needle sizes.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import kotlin.math.cos
import kotlin.math.sin

/**
 * type is never checked. Every member switches on it again, so two instances with equal type
 * behave the same, and an out-of-range value still forms a full talent through each else branch.
 */
class PowerUpType(val type: Int) : Talent {
    /**
     * The names come straight from the switch with no resource lookup, so types 12, 13 or -1 all
     * return the swift-needle name.
     */
    override fun getName(): String =
        when (type) {
            0 -> "连续发射"
            1 -> "暴击穿刺"
            2 -> "指哪打哪"
            3 -> "虚惊一场"
            4 -> "超距打击"
            5 -> "幸运弹珠"
            6 -> "迷你刺客"
            7 -> "凌天一击"
            8 -> "精准打击"
            9 -> "净化一击"
            10 -> "同色相生"
            11 -> "横扫千军"
            else -> "疾风突刺"
        }

    /**
     * These are fixed texts. The percentages and thresholds in them (30%, 50%, 100 points, 15%,
     * 10%) are only words here, and nothing in this class reads them or checks them against the
     * game logic.
     */
    override fun getDescription(): String =
        when (type) {
            0 -> "长按屏幕可以连续发射针"
            1 -> "每次插针有30%概率使得分翻倍"
            2 -> "针会从手指点击的位置发射出去"
            3 -> "插针失败后有50%概率不结束游戏，针会弹开且不加分"
            4 -> "有50%概率准备一根长度更长的针"
            5 -> "每达到100分的整数倍时生成两个小弹球，碰到后可获得随机buff效果，暂时减缓旋转速度或加倍得分"
            6 -> "针头变小，针身变细"
            7 -> "有15%概率直接穿透并弹飞路径上碰到的其他针，每碰飞一根得分加一"
            8 -> "显示瞄准线，提高命中精度"
            9 -> "每次插针有50%概率清除场上的一根针"
            10 -> "相同颜色的针可以重叠"
            11 -> "有10%概率在针成功插入后弹飞场上所有已插入的针"
            else -> "针的飞行速度加快两倍"
        }

    /**
     * The ids are ASCII snake_case keys that follow getName branch for branch, so they do not
     * depend on the Chinese display text. As with the other switches, any unlisted type maps to
     * swift_strike.
     */
    override fun getId(): String =
        when (type) {
            0 -> "continuous_shoot"
            1 -> "critical_strike"
            2 -> "directed_shoot"
            3 -> "false_alarm"
            4 -> "long_range_strike"
            5 -> "lucky_marble"
            6 -> "mini_assassin"
            7 -> "piercing_strike"
            8 -> "precise_aim"
            9 -> "purifying_strike"
            10 -> "same_color_overlap"
            11 -> "sweeping_strike"
            else -> "swift_strike"
        }

    /**
     * color is computed once, at construction. Type 0 has no entry, so it takes the orange default
     * along with every value below 0 or above 12. Type 12 has its own gold entry, and types 1, 4
     * and 12 share that value, so color alone cannot tell types apart.
     */
    val color: Int = when (type) {
        1 -> Color.rgb(255, 215, 0) // 金色
        2 -> Color.rgb(30, 144, 255) // 蓝色
        3 -> Color.rgb(147, 112, 219) // 紫色
        4 -> Color.rgb(255, 215, 0) // 金色
        5 -> Color.rgb(255, 223, 0) // 亮金黄色
        6 -> Color.rgb(144, 238, 144) // 浅绿色
        7 -> Color.rgb(153, 50, 204) // 紫色
        8 -> Color.rgb(255, 0, 0) // 红色
        9 -> Color.rgb(255, 255, 255) // 白色
        10 -> Color.rgb(255, 105, 180) // 粉色
        11 -> Color.rgb(255, 69, 0) // 橙红色
        12 -> Color.rgb(255, 215, 0) // 金色
        else -> Color.rgb(255, 140, 0) // 橙色
    }

    override fun getPreview(size: Int): Bitmap {
        // Bitmap.createBitmap rejects a width or height of zero or less, so size must be positive.
        // An ARGB_8888 bitmap starts fully transparent, and each branch first paints a disk of
        // radius size/2, which leaves the four corners clear so the icon reads as round.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Each branch builds fresh Paint objects on every call and caches nothing between calls.
        // Later draw calls paint over earlier ones, so the order of steps inside a branch decides
        // what lies on top.
        when (type) {
            0 -> { // 连续发射 - 针形成流水线样式
                // 背景
                val bgPaint = Paint()
                bgPaint.color = color
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                // Filling the disk with color makes the icon match the color field. Types 3, 5, 6,
                // 9 and the default branch use a dark disk instead and put color onto the needle.
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 流星拖尾效果
                val trailPaint = Paint()
                trailPaint.color = Color.WHITE
                trailPaint.style = Paint.Style.FILL
                trailPaint.isAntiAlias = true
                // This white disc is drawn before the needles, so the tail of the lowest needle at
                // y 0.75 sits on top of it rather than under it.
                canvas.drawCircle(size * 0.5f, size * 0.75f, size * 0.12f, trailPaint)

                // 主针
                val needlePaint = Paint()
                needlePaint.color = Color.WHITE
                needlePaint.style = Paint.Style.STROKE
                needlePaint.strokeWidth = size * 0.04f
                needlePaint.isAntiAlias = true

                // 流星头部
                val headPaint = Paint()
                headPaint.color = Color.WHITE
                headPaint.style = Paint.Style.FILL
                headPaint.isAntiAlias = true

                // startX and startY mark the bottom of the lowest needle and also serve as the
                // centre of the speed burst below. The three needles step upward, 0.75 to 0.6,
                // 0.55 to 0.4 and 0.35 to 0.2, and each is capped by a head of radius 0.05.
                val startX = size * 0.5f
                val startY = size * 0.75f

                // 上两根针
                canvas.drawLine(startX, size * 0.35f, startX, size * 0.2f, needlePaint)
                canvas.drawCircle(startX, size * 0.2f, size * 0.05f, headPaint)

                // 上一根针
                canvas.drawLine(startX, size * 0.55f, startX, size * 0.4f, needlePaint)
                canvas.drawCircle(startX, size * 0.4f, size * 0.05f, headPaint)

                // 主针
                canvas.drawLine(startX, startY, startX, size * 0.6f, needlePaint)
                canvas.drawCircle(startX, size * 0.6f, size * 0.05f, headPaint)

                // 超高速流星拖尾
                val speedPaint = Paint()
                speedPaint.color = Color.WHITE
                speedPaint.style = Paint.Style.STROKE
                speedPaint.strokeWidth = size * 0.02f
                speedPaint.isAntiAlias = true

                // Eight short spokes at 45 degree steps ring the tail point, running from radius
                // 0.15 to 0.2. Canvas y grows downward, so for size 100 and i = 2 the angle is 90
                // degrees, sin is 1, and the spoke runs from (50, 90) to (50, 95), straight down.
                for (i in 0..7) {
                    val angle = Math.toRadians((i * 45.0))
                    val innerRadius = size * 0.15f
                    val outerRadius = size * 0.2f
                    val innerX = startX + innerRadius * cos(angle).toFloat()
                    val innerY = startY + innerRadius * sin(angle).toFloat()
                    val outerX = startX + outerRadius * cos(angle).toFloat()
                    val outerY = startY + outerRadius * sin(angle).toFloat()

                    // 流星拖尾线条
                    canvas.drawLine(innerX, innerY, outerX, outerY, speedPaint)
                }
            }

            1 -> { // 暴击穿刺 - X形针与感叹号
                // 背景
                val bgPaint = Paint()
                bgPaint.color = color
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 横向X形针
                val xNeedlePaint = Paint()
                xNeedlePaint.color = Color.WHITE
                xNeedlePaint.style = Paint.Style.STROKE
                // The stroke width is size/15, so a 60 pixel icon gets a 4 pixel needle.
                xNeedlePaint.strokeWidth = size / 15f
                xNeedlePaint.isAntiAlias = true

                // 绘制X形针
                canvas.drawLine(size * 0.3f, size * 0.7f, size * 0.7f, size * 0.3f, xNeedlePaint)

                // 感叹号
                val exclamationPaint = Paint()
                exclamationPaint.color = Color.WHITE
                exclamationPaint.style = Paint.Style.FILL
                exclamationPaint.isAntiAlias = true

                // 感叹号点
                canvas.drawCircle(size * 0.7f, size * 0.3f, size / 10f, exclamationPaint)

                // 2倍文字
                val textPaint = Paint()
                textPaint.color = Color.rgb(255, 0, 0)
                textPaint.textSize = size / 4f
                // With Align.CENTER, the x passed to drawText is the horizontal middle of the text
                // and y is its baseline. So "x2" is centred on x 0.25 and sits just above y 0.35,
                // in the upper-left quarter, clear of the needle.
                textPaint.textAlign = Paint.Align.CENTER
                textPaint.isFakeBoldText = true
                textPaint.isAntiAlias = true
                canvas.drawText("x2", size * 0.25f, size * 0.35f, textPaint)
            }

            2 -> { // 指哪打哪 - 十字针
                // 背景
                val bgPaint = Paint()
                bgPaint.color = color
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 十字针
                val crossPaint = Paint()
                crossPaint.color = Color.WHITE
                crossPaint.style = Paint.Style.FILL
                crossPaint.isAntiAlias = true

                // 绘制十字针
                val path = Path()
                val needleWidth = size * 0.2f
                val centerX = size * 0.3f
                val centerY = size * 0.3f
                val bottomY = centerY + size * 0.3f

                path.moveTo(centerX, centerY)
                path.lineTo(centerX + needleWidth, centerY)
                path.lineTo(centerX + needleWidth, bottomY)
                path.lineTo(centerX, bottomY)
                path.close()
                canvas.drawPath(path, crossPaint)

                // 十字针尖端
                canvas.drawCircle(centerX + needleWidth / 2, bottomY, needleWidth / 2, crossPaint)

                // 箭头
                val arrowPaint = Paint()
                arrowPaint.color = Color.WHITE
                arrowPaint.style = Paint.Style.STROKE
                arrowPaint.strokeWidth = size * 0.05f
                arrowPaint.isAntiAlias = true

                // The arrow leaves the tip centre at (0.4, 0.6) and ends at (0.7, 0.7), where the
                // dot and the ring drawn below mark the landing point.
                canvas.drawLine(centerX + needleWidth / 2, bottomY, size * 0.7f, size * 0.7f, arrowPaint)

                // 落点
                val dotPaint = Paint()
                dotPaint.color = Color.WHITE
                dotPaint.style = Paint.Style.FILL
                dotPaint.isAntiAlias = true
                canvas.drawCircle(size * 0.7f, size * 0.7f, size * 0.06f, dotPaint)

                val ringPaint = Paint()
                ringPaint.color = Color.WHITE
                ringPaint.style = Paint.Style.STROKE
                ringPaint.strokeWidth = size * 0.02f
                ringPaint.isAntiAlias = true
                canvas.drawCircle(size * 0.7f, size * 0.7f, size * 0.12f, ringPaint)
            }

            3 -> { // 虚惊一场 - 可防御的针
                // 背景
                val bgPaint = Paint()
                // The disk is dark gray here and color goes on the needles, so the purple needles
                // stand out against it.
                bgPaint.color = Color.DKGRAY
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 防御盾牌
                val shieldPaint = Paint()
                shieldPaint.color = Color.WHITE
                shieldPaint.style = Paint.Style.STROKE
                shieldPaint.strokeWidth = size * 0.05f
                shieldPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size * 0.25f, shieldPaint)

                // 反弹的针
                val needlePaint = Paint()
                needlePaint.color = color
                needlePaint.style = Paint.Style.STROKE
                needlePaint.strokeWidth = size * 0.08f
                needlePaint.isAntiAlias = true

                // 主针
                val angle = Math.toRadians(45.0)
                val angle2 = Math.toRadians(225.0)
                val radius = size * 0.25f
                val outerRadius = size * 0.45f
                val startX = size / 2f + radius * cos(angle).toFloat()
                val startY = size / 2f + radius * sin(angle).toFloat()
                val endX = size / 2f + outerRadius * cos(angle).toFloat()
                val endY = size / 2f + outerRadius * sin(angle).toFloat()

                canvas.drawLine(startX, startY, endX, endY, needlePaint)

                // 针头
                val headPaint = Paint()
                headPaint.color = color
                headPaint.style = Paint.Style.FILL
                headPaint.isAntiAlias = true
                // The heads sit on the outer end of each needle, so both needles point away from
                // the shield.
                canvas.drawCircle(endX, endY, size * 0.06f, headPaint)

                // 反弹效果的小针
                val startX2 = size / 2f + radius * cos(angle2).toFloat()
                val startY2 = size / 2f + radius * sin(angle2).toFloat()
                val endX2 = size / 2f + outerRadius * cos(angle2).toFloat()
                val endY2 = size / 2f + outerRadius * sin(angle2).toFloat()

                canvas.drawLine(startX2, startY2, endX2, endY2, needlePaint)
                canvas.drawCircle(endX2, endY2, size * 0.06f, headPaint)
            }

            4 -> { // 超距打击 - 长针和延长拖尾效果
                // 背景
                val bgPaint = Paint()
                bgPaint.color = color
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 目标环效果
                val needlePaint = Paint()
                needlePaint.color = Color.WHITE
                needlePaint.style = Paint.Style.STROKE
                needlePaint.strokeWidth = size * 0.03f
                needlePaint.isAntiAlias = true
                // Despite the paint's name, this only draws a thin ring of radius 0.15 around the
                // centre.
                canvas.drawCircle(size / 2f, size / 2f, size * 0.15f, needlePaint)

                // 针头加长效果
                val longNeedlePaint = Paint()
                longNeedlePaint.color = Color.WHITE
                longNeedlePaint.style = Paint.Style.STROKE
                longNeedlePaint.strokeWidth = size * 0.06f
                longNeedlePaint.isAntiAlias = true

                // 主针
                canvas.drawLine(size / 2f, size / 2f, size / 2f, size * 0.25f, longNeedlePaint)

                // 延长效果
                val extendPaint = Paint()
                extendPaint.color = Color.WHITE
                extendPaint.style = Paint.Style.STROKE
                extendPaint.strokeWidth = size * 0.06f
                extendPaint.isAntiAlias = true
                // The dash and the gap are both 0.03 size long, so the 0.15 size extension holds
                // exactly three dashes and two gaps. Because the phase is 0, it starts with a dash
                // at y 0.25.
                extendPaint.setPathEffect(DashPathEffect(floatArrayOf(size * 0.03f, size * 0.03f), 0f))
                canvas.drawLine(size / 2f, size * 0.25f, size / 2f, size * 0.1f, extendPaint)

                // 针头
                val headPaint = Paint()
                headPaint.color = Color.WHITE
                headPaint.style = Paint.Style.FILL
                headPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size * 0.1f, size * 0.08f, headPaint)

                // 远距离效果指示器
                val rangePaint = Paint()
                rangePaint.color = Color.WHITE
                rangePaint.style = Paint.Style.STROKE
                rangePaint.strokeWidth = size * 0.02f
                rangePaint.isAntiAlias = true
                canvas.drawLine(size * 0.7f, size * 0.4f, size * 0.7f, size * 0.2f, rangePaint)
                // The chevron path is stroked and left open, so only its two arms show. It points
                // up at (0.7, 0.2), the top end of the range line.
                val rangeArrowPath = Path()
                rangeArrowPath.moveTo(size * 0.7f - size * 0.05f, size * 0.2f + size * 0.05f)
                rangeArrowPath.lineTo(size * 0.7f, size * 0.2f)
                rangeArrowPath.lineTo(size * 0.7f + size * 0.05f, size * 0.2f + size * 0.05f)
                canvas.drawPath(rangeArrowPath, rangePaint)
            }

            5 -> { // 幸运弹珠 - 带有迷幻效果的弹珠
                // 背景
                val bgPaint = Paint()
                // A fixed dark gray replaces DKGRAY here, and color goes on the central marble
                // instead.
                bgPaint.color = Color.rgb(50, 50, 50)
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 主弹珠
                val marblePaint = Paint()
                marblePaint.color = color
                marblePaint.style = Paint.Style.FILL
                marblePaint.isAntiAlias = true
                canvas.drawCircle(size * 0.5f, size * 0.5f, size * 0.22f, marblePaint)

                // 高光
                val highlightPaint = Paint()
                highlightPaint.color = Color.WHITE
                highlightPaint.style = Paint.Style.FILL
                highlightPaint.isAntiAlias = true
                // Alpha is set after color because assigning color also sets the alpha channel;
                // with the two lines swapped, the highlight would be fully opaque. An alpha of 180
                // out of 255 leaves it about 70% opaque.
                highlightPaint.alpha = 180
                canvas.drawCircle(size * 0.42f, size * 0.42f, size * 0.07f, highlightPaint)

                // 小粒子效果
                val particlePaint = Paint()
                particlePaint.color = Color.rgb(255, 105, 180) // 粉色
                particlePaint.style = Paint.Style.FILL
                particlePaint.isAntiAlias = true

                // 小蓝粒子
                val particle2Paint = Paint()
                particle2Paint.color = Color.rgb(100, 149, 237) // 蓝色
                particle2Paint.style = Paint.Style.FILL
                particle2Paint.isAntiAlias = true

                // 绘制螺旋拖尾轨迹
                val trailPaint = Paint()
                trailPaint.color = Color.WHITE
                trailPaint.style = Paint.Style.STROKE
                trailPaint.strokeWidth = size * 0.02f
                trailPaint.isAntiAlias = true
                // This follows the same order rule as the highlight: alpha comes after color. 150
                // out of 255 leaves the trails about 59% opaque.
                trailPaint.alpha = 150

                val trailPath = Path()
                trailPath.moveTo(size * 0.2f, size * 0.7f)
                // The first trail bends from the lower left (0.2, 0.7) toward control point (0.3,
                // 0.4) and ends under the pink particle at (0.7, 0.3). The second trail mirrors it
                // left to right and ends under the blue particle at (0.3, 0.3).
                trailPath.quadTo(
                    size * 0.3f, size * 0.4f,
                    size * 0.7f, size * 0.3f
                )
                canvas.drawPath(trailPath, trailPaint)

                // 粒子
                canvas.drawCircle(size * 0.7f, size * 0.3f, size * 0.12f, particlePaint)
                // highlightPaint is reused for the small glints, so they share its alpha of 180.
                canvas.drawCircle(size * 0.65f, size * 0.25f, size * 0.04f, highlightPaint)

                // 第二个轨迹
                val trailPath2 = Path()
                trailPath2.moveTo(size * 0.8f, size * 0.7f)
                trailPath2.quadTo(
                    size * 0.7f, size * 0.4f,
                    size * 0.3f, size * 0.3f
                )
                canvas.drawPath(trailPath2, trailPaint)
                canvas.drawCircle(size * 0.3f, size * 0.3f, size * 0.12f, particle2Paint)
                canvas.drawCircle(size * 0.25f, size * 0.25f, size * 0.04f, highlightPaint)

                val sparklePaint = Paint()
                sparklePaint.color = Color.WHITE
                sparklePaint.style = Paint.Style.FILL
                sparklePaint.isAntiAlias = true
                
                // 添加文字
                val textPaint = Paint()
                textPaint.color = Color.rgb(255, 255, 255)
                textPaint.textSize = size * 0.15f
                textPaint.textAlign = Paint.Align.CENTER
                textPaint.isFakeBoldText = true
                textPaint.isAntiAlias = true
                // The baseline at y 0.75 places "x2" in the lower right, under the pink particle
                // and clear of the central marble.
                canvas.drawText("x2", size * 0.7f, size * 0.75f, textPaint)
                
                // 绘制箭头
                val arrowPaint = Paint()
                arrowPaint.color = Color.WHITE
                arrowPaint.style = Paint.Style.STROKE
                arrowPaint.strokeWidth = size * 0.03f
                arrowPaint.isAntiAlias = true
                
                // 向右的箭头
                val arrowStartX = size * 0.25f
                val arrowEndX = size * 0.35f
                val arrowY = size * 0.7f
                
                // 箭头线
                canvas.drawLine(arrowStartX, arrowY, arrowEndX, arrowY, arrowPaint)
                
                // 箭头头部
                val arrowHeadPath = Path()
                // The head's arms run from (0.3, 0.65) and (0.3, 0.75) to the shaft end at (0.35,
                // 0.7). The path stays open, so the head is a chevron, not a filled triangle.
                arrowHeadPath.moveTo(size * 0.3f, size * 0.65f)
                arrowHeadPath.lineTo(arrowEndX, arrowY)
                arrowHeadPath.lineTo(size * 0.3f, size * 0.75f)
                canvas.drawPath(arrowHeadPath, arrowPaint)
            }

            6 -> { // 迷你刺客 - 小针
                // 背景
                val bgPaint = Paint()
                bgPaint.color = Color.DKGRAY
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 迷你针
                val needlePaint = Paint()
                needlePaint.color = color
                needlePaint.style = Paint.Style.STROKE
                // size/20 is thinner than the 0.08 size stroke that the single-needle icons of
                // type 3 and the default branch use; for size 100 that is 5 pixels against 8.
                needlePaint.strokeWidth = size / 20f
                needlePaint.isAntiAlias = true

                // 绘制细长的针
                canvas.drawLine(size * 0.3f, size * 0.7f, size * 0.7f, size * 0.3f, needlePaint)

                // 针头
                val headPaint = Paint()
                headPaint.color = color
                headPaint.style = Paint.Style.FILL
                headPaint.isAntiAlias = true
                canvas.drawCircle(size * 0.7f, size * 0.3f, size * 0.06f, headPaint)

                // 微型缩小效果
                val effectPaint = Paint()
                effectPaint.color = Color.WHITE
                effectPaint.style = Paint.Style.STROKE
                effectPaint.strokeWidth = size / 25f
                effectPaint.isAntiAlias = true
                // effectPaint draws both the ring around (0.6, 0.6) and the short slanted line
                // below it. energyPaint repeats its settings for the horizontal mark inside the
                // ring.
                canvas.drawCircle(size * 0.6f, size * 0.6f, size * 0.15f, effectPaint)

                // 辅助线
                canvas.drawLine(size * 0.5f, size * 0.7f, size * 0.4f, size * 0.8f, effectPaint)

                // 能量汇聚点
                val energyPaint = Paint()
                energyPaint.color = Color.WHITE
                energyPaint.style = Paint.Style.STROKE
                energyPaint.strokeWidth = size / 25f
                energyPaint.isAntiAlias = true
                canvas.drawLine(size * 0.55f, size * 0.6f, size * 0.65f, size * 0.6f, energyPaint)
            }

            7 -> { // 凌天一击 - 穿透性针和弹飞针
                // 背景
                val bgPaint = Paint()
                bgPaint.color = color
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 针身
                val needlePaint = Paint()
                needlePaint.color = Color.WHITE
                needlePaint.style = Paint.Style.STROKE
                needlePaint.strokeWidth = size * 0.08f
                needlePaint.isAntiAlias = true

                // 绘制叠加的针
                val centerX = size / 2f
                val centerY = size / 2f
                // radius is used only for the orbit of the eight dots drawn at the end; the rings
                // use their own radii.
                val radius = size * 0.3f

                // 纵向针
                canvas.drawLine(centerX, size * 0.8f, centerX, size * 0.2f, needlePaint)

                // 针尖
                val headPaint = Paint()
                headPaint.color = Color.WHITE
                headPaint.style = Paint.Style.FILL
                headPaint.isAntiAlias = true
                canvas.drawCircle(centerX, size * 0.2f, size * 0.08f, headPaint)

                // 环形效果
                val effectPaint = Paint()
                effectPaint.color = Color.WHITE
                effectPaint.style = Paint.Style.STROKE
                effectPaint.strokeWidth = size * 0.02f
                effectPaint.isAntiAlias = true

                // 影响范围描边
                canvas.drawCircle(centerX, centerY, size * 0.15f, effectPaint)
                canvas.drawCircle(centerX, centerY, size * 0.25f, effectPaint)
                canvas.drawCircle(centerX, centerY, size * 0.35f, effectPaint)

                // 旋转效果
                val spinPaint = Paint()
                spinPaint.color = Color.WHITE
                spinPaint.style = Paint.Style.FILL
                spinPaint.isAntiAlias = true
                // For size 100 and i = 1, the 45 degree angle gives cos and sin of about 0.707, so
                // the dot lands at about (71.2, 71.2) with radius 3.
                for (i in 0..7) {
                    val angle = Math.toRadians(i * 45.0)
                    val dotX = centerX + radius * cos(angle).toFloat()
                    val dotY = centerY + radius * sin(angle).toFloat()
                    canvas.drawCircle(dotX, dotY, size * 0.03f, spinPaint)
                }
            }

            8 -> { // 精准打击 - 瞄准镜
                // 背景
                val bgPaint = Paint()
                bgPaint.color = color
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 瞄准镜圆环
                val scopePaint = Paint()
                scopePaint.color = Color.WHITE
                scopePaint.style = Paint.Style.STROKE
                scopePaint.strokeWidth = size * 0.05f
                scopePaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size * 0.35f, scopePaint)
                // The crosshair arms span 0.2 to 0.8. Since the ring has radius 0.35 and a stroke
                // of 0.05, its inner edge lies at 0.175, so the arms stop just short of it.
                canvas.drawLine(size / 2f, size * 0.2f, size / 2f, size * 0.8f, scopePaint)
                canvas.drawLine(size * 0.2f, size / 2f, size * 0.8f, size / 2f, scopePaint)

                // 准星
                val crosshairPaint = Paint()
                crosshairPaint.color = Color.WHITE
                crosshairPaint.style = Paint.Style.FILL
                crosshairPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size * 0.05f, crosshairPaint)
            }

            9 -> { // 净化一击 - 三叉戟
                // 背景
                val bgPaint = Paint()
                bgPaint.color = Color.DKGRAY
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 三叉戟圆环
                val trigePaint = Paint()
                trigePaint.color = Color.WHITE
                trigePaint.style = Paint.Style.STROKE
                trigePaint.strokeWidth = size * 0.05f
                trigePaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size * 0.25f, trigePaint)

                // 三叉戟主体
                val mainPaint = Paint()
                mainPaint.color = color
                mainPaint.style = Paint.Style.STROKE
                mainPaint.strokeWidth = size * 0.08f
                mainPaint.isAntiAlias = true

                // 绘制三个方向的针
                for (i in 0..2) {
                    val angle = Math.toRadians(i * 120.0)
                    val innerRadius = size * 0.25f
                    val outerRadius = size * 0.45f
                    val innerX = size / 2f + innerRadius * cos(angle).toFloat()
                    val innerY = size / 2f + innerRadius * sin(angle).toFloat()
                    val outerX = size / 2f + outerRadius * cos(angle).toFloat()
                    val outerY = size / 2f + outerRadius * sin(angle).toFloat()

                    canvas.drawLine(innerX, innerY, outerX, outerY, mainPaint)

                    // 针尖
                    val headPaint = Paint()
                    headPaint.color = color
                    headPaint.style = Paint.Style.FILL
                    headPaint.isAntiAlias = true
                    canvas.drawCircle(outerX, outerY, size * 0.06f, headPaint)
                }

                // 净化标志
                val purifyPaint = Paint()
                purifyPaint.color = color
                purifyPaint.style = Paint.Style.STROKE
                purifyPaint.strokeWidth = size * 0.08f
                purifyPaint.isAntiAlias = true
                // The dash pattern and the alpha together make a faint fourth spoke. Alpha follows
                // color for the same reason as in type 5.
                purifyPaint.setPathEffect(DashPathEffect(floatArrayOf(size * 0.05f, size * 0.05f), 0f))
                purifyPaint.alpha = 150

                // 60 degrees falls halfway between the 0 and 120 degree spokes. For size 100, this
                // spoke runs from about (62.5, 71.7) to (72.5, 89.0).
                val angle = Math.toRadians(60.0)
                val innerRadius = size * 0.25f
                val outerRadius = size * 0.45f
                val innerX = size / 2f + innerRadius * cos(angle).toFloat()
                val innerY = size / 2f + innerRadius * sin(angle).toFloat()
                val outerX = size / 2f + outerRadius * cos(angle).toFloat()
                val outerY = size / 2f + outerRadius * sin(angle).toFloat()

                canvas.drawLine(innerX, innerY, outerX, outerY, purifyPaint)
            }

            10 -> { // 同色相生 - 融合的针
                // 背景
                val bgPaint = Paint()
                bgPaint.color = color
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 重叠效果
                val overlapPaint = Paint()
                overlapPaint.color = Color.WHITE
                overlapPaint.style = Paint.Style.STROKE
                overlapPaint.strokeWidth = size * 0.1f
                overlapPaint.isAntiAlias = true

                // 绘制重叠的针
                canvas.drawLine(size * 0.3f, size * 0.3f, size * 0.7f, size * 0.7f, overlapPaint)
                canvas.drawLine(size * 0.3f, size * 0.7f, size * 0.7f, size * 0.3f, overlapPaint)

                // 接触点
                val contactPaint = Paint()
                contactPaint.color = Color.WHITE
                contactPaint.style = Paint.Style.FILL
                contactPaint.isAntiAlias = true
                canvas.drawCircle(size * 0.7f, size * 0.7f, size * 0.12f, contactPaint)
                canvas.drawCircle(size * 0.7f, size * 0.3f, size * 0.12f, contactPaint)
            }

            11 -> { // 横扫千军 - 弹飞所有针
                // 背景
                val bgPaint = Paint()
                bgPaint.color = color
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 爆炸效果
                val explosionPaint = Paint()
                explosionPaint.color = Color.WHITE
                explosionPaint.style = Paint.Style.STROKE
                explosionPaint.strokeWidth = size * 0.03f
                explosionPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size * 0.2f, explosionPaint)

                // 冲击波
                val shockPaint = Paint()
                shockPaint.color = Color.WHITE
                shockPaint.style = Paint.Style.STROKE
                shockPaint.strokeWidth = size * 0.06f
                shockPaint.isAntiAlias = true
                // The shock line spans x 0.2 to 0.8 through the centre, and the head drawn at x
                // 0.8 marks the right end as the needle tip.
                canvas.drawLine(size * 0.2f, size / 2f, size * 0.8f, size / 2f, shockPaint)

                // 针头
                val centerPaint = Paint()
                centerPaint.color = Color.WHITE
                centerPaint.style = Paint.Style.FILL
                centerPaint.isAntiAlias = true
                canvas.drawCircle(size * 0.8f, size / 2f, size * 0.08f, centerPaint)

                // 向两侧弹飞的针
                val scatterPaint = Paint()
                scatterPaint.color = Color.WHITE
                scatterPaint.style = Paint.Style.STROKE
                scatterPaint.strokeWidth = size * 0.04f
                scatterPaint.isAntiAlias = true

                // The first loop fans three short needles up and to the right at -30, -50 and -70
                // degrees, since negative angles point up on a canvas. The second loop mirrors
                // them below, at 30, 50 and 70. For size 100, the -30 degree needle ends at about
                // (71.7, 37.5).
                for (i in 0..2) {
                    val angle = Math.toRadians(-30.0 - i * 20.0)
                    val length = size * 0.25f
                    val endX = size / 2f + length * cos(angle).toFloat()
                    val endY = size / 2f + length * sin(angle).toFloat()
                    canvas.drawLine(size / 2f, size / 2f, endX, endY, scatterPaint)
                    // centerPaint is reused for these small heads, with radius 0.04 instead of
                    // 0.08.
                    canvas.drawCircle(endX, endY, size * 0.04f, centerPaint)
                }
                for (i in 0..2) {
                    val angle = Math.toRadians(i * 20.0 + 30.0)
                    val length = size * 0.25f
                    val endX = size / 2f + length * cos(angle).toFloat()
                    val endY = size / 2f + length * sin(angle).toFloat()
                    canvas.drawLine(size / 2f, size / 2f, endX, endY, scatterPaint)
                    canvas.drawCircle(endX, endY, size * 0.04f, centerPaint)
                }
            }

            else -> { // 疾风突刺 - 速度加快
                // 背景
                val bgPaint = Paint()
                // The disk is dark again, with color on the needle, its head and the speed lines.
                bgPaint.color = Color.DKGRAY
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

                // 主针
                val needlePaint = Paint()
                needlePaint.color = color
                needlePaint.style = Paint.Style.STROKE
                needlePaint.strokeWidth = size * 0.08f
                needlePaint.isAntiAlias = true

                // The needle runs diagonally from (0.25, 0.75) to (0.75, 0.25), and its head sits
                // at the upper-right end.
                canvas.drawLine(size * 0.25f, size * 0.75f, size * 0.75f, size * 0.25f, needlePaint)

                // 针头
                val headPaint = Paint()
                headPaint.color = color
                headPaint.style = Paint.Style.FILL
                headPaint.isAntiAlias = true
                canvas.drawCircle(size * 0.75f, size * 0.25f, size * 0.08f, headPaint)

                // 速度线条
                val speedLinePaint = Paint()
                speedLinePaint.color = color
                speedLinePaint.style = Paint.Style.STROKE
                speedLinePaint.strokeWidth = size * 0.03f
                speedLinePaint.isAntiAlias = true
                speedLinePaint.setPathEffect(DashPathEffect(floatArrayOf(size * 0.05f, size * 0.05f), 0f))

                // Each speed line is written as an offset from the tail at (0.25, 0.75). For size
                // 100 the three lines resolve to (10, 80) to (25, 75), (15, 65) to (35, 65), and
                // (30, 55) to (45, 70), each dashed 5 on and 5 off.
                canvas.drawLine(size * 0.25f - size * 0.15f, size * 0.75f + size * 0.05f, size * 0.25f, size * 0.75f, speedLinePaint)
                canvas.drawLine(size * 0.25f - size * 0.1f, size * 0.75f - size * 0.1f, size * 0.25f + size * 0.1f, size * 0.75f - size * 0.1f, speedLinePaint)
                canvas.drawLine(size * 0.25f + size * 0.05f, size * 0.75f - size * 0.2f, size * 0.25f + size * 0.2f, size * 0.75f - size * 0.05f, speedLinePaint)
            }
        }

        // Each call returns a new bitmap, and this class keeps no reference to it.
        return bitmap
    }

    /**
     * Only fields and methods of view are changed. This object itself stays untouched, so the same
     * instance can be removed and applied again.
     */
    override fun removeFromGame(view: GameView) {
        when (type) {
            0 -> { // 连续发射
                // Clearing holdEnabled alone would not end a press already in progress. So
                // longPressActive is cleared too, and view.pendingRunnable is passed to
                // view.removeCallbacks.
                view.holdEnabled = false
                view.longPressActive = false
                view.removeCallbacks(view.pendingRunnable)
            }

            1 -> { // 暴击穿刺
                view.bonusEnabled = false
            }

            2 -> { // 指哪打哪
                view.fireFromTouch = false
            }

            3 -> { // 虚惊一场
                view.canBlock = false
            }

            4 -> { // 超距打击
                // This flag controls whether long needles are offered at all. The current needle's
                // length is reset separately just below.
                view.randomLongNeedleEnabled = false
                // longNeedle is cleared first, so the recomputed needle is back to normal length.
                view.longNeedle = false
                view.updateNeedleRadius()
            }

            5 -> { // 幸运弹珠
                // Spawning is turned off, existing marbles are dropped, and both buff flags are
                // cleared before updateSpeed runs. That way the recomputed speed no longer counts
                // slow motion; calling updateSpeed first would still read the old flag.
                view.ballSpawnEnabled = false
                view.marbles.clear()
                view.doubleScoreActive = false
                view.slowMotionActive = false
                view.updateSpeed()
            }

            6 -> { // 迷你刺客
                // smallMode must be false before updateNeedleRadius runs. The loop below reads
                // currentStrokeWidth and currentGlowRadius only after that call.
                view.smallMode = false
                view.updateNeedleRadius()
                // 恢复尺寸
                for (needle in view.needles.filter { !it.isStuck }) {
                    needle.strokeWidth = view.currentStrokeWidth
                    needle.glowRadius = view.currentGlowRadius
                }
            }

            7 -> { // 凌天一击
                view.knockAwayEnabled = false
            }

            8 -> { // 精准打击
                view.aimEnabled = false
            }

            9 -> { // 净化一击
                view.multiKill = false
            }

            10 -> { // 同色相生
                view.sameColorPassThrough = false
            }

            11 -> { // 横扫千军
                view.explodeEnabled = false
            }

            else -> { // 疾风突刺
                // Every unlisted type reaches this branch, so removing an out-of-range talent
                // clears fastNeedle.
                view.fastNeedle = false
            }
        }
    }

    /**
     * Sets the same fields that removeFromGame clears, for the same type branches, to true.
     */
    override fun applyToGame(view: GameView) {
        // Unlike removal, each branch here except type 6 sets only an enable flag.
        // longPressActive, longNeedle, marbles, doubleScoreActive and slowMotionActive are left
        // untouched.
        when (type) {
            0 -> { // 连续发射
                view.holdEnabled = true
            }

            1 -> { // 暴击穿刺
                view.bonusEnabled = true
            }

            2 -> { // 指哪打哪
                view.fireFromTouch = true
            }

            3 -> { // 虚惊一场
                view.canBlock = true
            }

            4 -> { // 超距打击
                // Neither longNeedle nor updateNeedleRadius is touched here, so the current needle
                // keeps its length until other code acts on the flag.
                view.randomLongNeedleEnabled = true
            }

            5 -> { // 幸运弹珠
                // Enabling spawning creates no marble by itself.
                view.ballSpawnEnabled = true
            }

            6 -> { // 迷你刺客
                // The order matches removal: the flag first, then updateNeedleRadius, then the
                // non-stuck needles copy the current width and glow. Stuck needles keep their old
                // size.
                view.smallMode = true
                view.updateNeedleRadius()
                // 应用缩小效果
                for (needle in view.needles.filter { !it.isStuck }) {
                    needle.strokeWidth = view.currentStrokeWidth
                    needle.glowRadius = view.currentGlowRadius
                }
            }

            7 -> { // 凌天一击
                view.knockAwayEnabled = true
            }

            8 -> { // 精准打击
                view.aimEnabled = true
            }

            9 -> { // 净化一击
                view.multiKill = true
            }

            10 -> { // 同色相生
                view.sameColorPassThrough = true
            }

            11 -> { // 横扫千军
                view.explodeEnabled = true
            }

            else -> { // 疾风突刺
                // Any type without its own branch, including 12 and negatives, turns on fastNeedle
                // here.
                view.fastNeedle = true
            }
        }
    }
}
