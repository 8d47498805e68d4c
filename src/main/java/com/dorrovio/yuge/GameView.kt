/*
 * Runs one round of the needle game in a custom View. A frame task reposts itself every 16 ms
 * while the game is not over, advancing rotation, buffs, marbles and each needle by elapsed time,
 * then invalidates. onDraw paints the disc, needles, marbles, score and buttons from that same
 * state. Touches fire needles, open settings or the talent choice, or repeat fire while held, and
 * stick settles scoring, collisions and talent effects when a needle reaches the disc. Nothing
 * moves until startGame clears the round and posts the first frame; talents act only through the
 * public flags.
 */
package com.dorrovio.yuge

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.Random
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 游戏画面：圆盘旋转，点击从下方发射针，针插入圆盘得分，碰到已插入的针游戏结束。
 *
 * A [Needle]'s angle is its angle on the disc (for a loose needle its screen angle), and driftX/Y
 * the drift of a loose needle. isWaiting: at the launcher; isFlying; isStuck: in the disc; none of
 * them: loose (bounced or knocked off), dropped once off screen.
 */
class GameView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        // 设置，由 AppSession.loadSettings/saveSettings 读写
        @JvmField var backgroundThemeIndex = 2
        @JvmField var touchMode = 0
        @JvmField var skinRotationEnabled = true
        @JvmField var autoTalentPopupEnabled = true

        // 按钮音效与背景音乐，各界面共用
        @JvmField var buttonSoundLoaded = false
        @JvmField var sharedSoundPool: SoundPool? = null
        @JvmField var buttonSoundId = 0
        @JvmField var bgmPlayer: MediaPlayer? = null

        /**
         * 16 ms gives roughly 60 frames a second.
         */
        private const val FRAME_MS = 16L
        private const val ROTATION_SPEED = 120f // 度/秒
        private const val TALENT_STEP = 10 // 每 10 分可选一个天赋
        /**
         * Gap between shots while a held touch repeats fire.
         */
        private const val HOLD_REPEAT_MS = 150L
        /**
         * step counts buffTime down from this.
         */
        private const val BUFF_SECONDS = 5f
        /**
         * In dp; multiplied by density wherever it is used.
         */
        private const val MARBLE_RADIUS = 12f
        private val NEEDLE_COLORS = intArrayOf(Color.RED, Color.rgb(30, 144, 255), Color.rgb(50, 180, 80), Color.rgb(255, 140, 0))
        private val DISC_COLORS = intArrayOf(Color.RED, Color.rgb(255, 165, 0), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.rgb(148, 0, 211))
    }

    /** 幸运弹珠：在发射路线上左右移动 */
    class Marble(var x: Float, val y: Float, var vx: Float)

    var isGameOver = false
    var score = 0
    // The number of the talent offer on screen; -1 when none is open.
    var selectedIndex = -1
    var skinBitmap: Bitmap? = null
    val needles = ArrayList<Needle>()
    val marbles = ArrayList<Marble>()
    /**
     * These reach needles only through prepareNeedle, so needles that already exist keep their
     * width and glow.
     */
    var currentStrokeWidth = 6f
    var currentGlowRadius = 15f
    /**
     * All sizes below are dp times density, e.g. discRadius 60 at density 2 is 120 px.
     */
    private val density = resources.displayMetrics.density
    // 针的飞行速度（像素/秒），每根针创建时复制
    @JvmField var needleSpeed = 1200f * density

    // 天赋开关，由各天赋的 applyToGame 打开、removeFromGame 关闭
    var twinNeedles = false // 双生穿刺
    var holdEnabled = false // 连续发射
    /**
     * True only from a held ACTION_DOWN until ACTION_UP, ACTION_CANCEL or game over; repeatFire
     * stops rescheduling once it is false.
     */
    var longPressActive = false
    var bonusEnabled = false // 暴击穿刺
    var fireFromTouch = false // 指哪打哪
    var canBlock = false // 虚惊一场
    var randomLongNeedleEnabled = false // 超距打击
    /**
     * Redrawn after each shot when randomLongNeedleEnabled; updateNeedleRadius turns it into
     * needleLength.
     */
    var longNeedle = false
    var ballSpawnEnabled = false // 幸运弹珠
    /**
     * Both buffs are set by hitMarble and cleared together when buffTime runs out.
     */
    var doubleScoreActive = false
    var slowMotionActive = false
    var smallMode = false // 迷你刺客
    var knockAwayEnabled = false // 凌天一击
    var aimEnabled = false // 精准打击
    var multiKill = false // 净化一击
    var sameColorPassThrough = false // 同色相生
    var explodeEnabled = false // 横扫千军
    var fastNeedle = false // 疾风突刺
    /**
     * A single shared instance, so removeCallbacks can cancel the pending repeat.
     */
    val pendingRunnable = Runnable { repeatFire() }

    private var gameOverListener: ((Int) -> Unit)? = null
    private var talentListener: TalentSelectionListener? = null
    private var settingsListener: SettingsButtonListener? = null

    private val discRadius = 60f * density
    private val baseLength = 80f * density
    private var needleLength = baseLength
    /**
     * These getters read width and height each time, so positions follow a size change.
     */
    private val cx: Float get() = width / 2f
    private val cy: Float get() = height * 0.35f
    private val launchY: Float get() = height - 60f * density
    /**
     * Degrees, kept in [0, 360) by step.
     */
    private var rotation = 0f
    private var rotationSpeed = ROTATION_SPEED
    private var buffTime = 0f
    private var touchX = 0f
    private var touchY = 0f
    private var lastFrame = 0L
    private val frameTask = Runnable { frame() }
    private val random = Random()
    /**
     * Its size is the count of talents taken this round, which hasTalentOffer compares with score
     * / TALENT_STEP.
     */
    private val ownedTalents = HashSet<Talent>()

    private val prefs = context.getSharedPreferences("game_settings", Context.MODE_PRIVATE)
    private var soundEnabled = prefs.getBoolean("sound_enabled", true)
    private val soundPool = SoundPool.Builder().setMaxStreams(4).build()
    /**
     * Keys are the raw sound ids; play looks a sound up here and returns silently for any other
     * id.
     */
    private val sounds = listOf(SoundIds.needle_sound, SoundIds.collision_sound, SoundIds.game_over_sound, SoundIds.sweeping_sound)
        .associateWith { SoundInfo(soundPool.load(context, it, 1), 1f) }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val aimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
        color = Color.GRAY
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
    }
    private val discRect = RectF()
    private val discPath = Path()
    private val talentRect = RectF()
    private val settingsRect = RectF()

    fun setOnGameOverListener(listener: (Int) -> Unit) {
        gameOverListener = listener
    }

    fun setTalentSelectionListener(listener: TalentSelectionListener) {
        talentListener = listener
    }

    fun setSettingsButtonListener(listener: SettingsButtonListener) {
        settingsListener = listener
    }

    /**
     * 开始新的一局：清除所有天赋、针和得分；withIntro 时画面淡入
     */
    fun startGame(withIntro: Boolean) {
        // Every registered talent is removed, not just the owned ones, so no talent flag carries
        // over from the last round.
        for (talent in TalentRegistry.talents) {
            talent.removeFromGame(this)
        }
        ownedTalents.clear()
        needles.clear()
        marbles.clear()
        score = 0
        rotation = 0f
        buffTime = 0f
        selectedIndex = -1
        isGameOver = false
        setBackgroundColor(AppSession.getBackgroundColor(backgroundThemeIndex))
        // 圆盘显示商店中选用的皮肤
        SkinManager.loadSkins(context) {
            SkinManager.loadSkinBitmap(SkinManager.currentSkin ?: SkinManager.defaultSkin, BitmapUpdater(this))
        }
        // Adds the waiting needle at the launcher before the first frame.
        prepareNeedle()
        if (withIntro) {
            alpha = 0f
            animate().alpha(1f).setDuration(400)
        }
        // Resetting lastFrame keeps the first dt from spanning the gap since the last round, and
        // removeCallbacks keeps a restart from running two frame loops.
        lastFrame = SystemClock.uptimeMillis()
        removeCallbacks(frameTask)
        post(frameTask)
    }

    fun applyTalent(talent: Talent) {
        talent.applyToGame(this)
        ownedTalents.add(talent)
        // Clearing selectedIndex lets the next stuck needle open another offer automatically.
        selectedIndex = -1
    }

    fun updateNeedleRadius() {
        // For example, 80 dp at density 2 is 160 px, or 240 px with longNeedle; only the waiting
        // needle is resized, so flying and stuck needles keep the length touches uses for them.
        needleLength = if (longNeedle) baseLength * 1.5f else baseLength
        currentStrokeWidth = if (smallMode) 3f else 6f
        currentGlowRadius = if (smallMode) 8f else 15f
        for (needle in needles) {
            if (needle.isWaiting) needle.length = needleLength
        }
    }

    fun updateSpeed() {
        // Half speed is 60 degrees per second.
        rotationSpeed = if (slowMotionActive) ROTATION_SPEED / 2 else ROTATION_SPEED
    }

    fun setSoundEnabled(enabled: Boolean) {
        soundEnabled = enabled
        // The field takes effect on the next play call; apply saves the preference in the
        // background.
        prefs.edit().putBoolean("sound_enabled", enabled).apply()
    }

    fun setBgmEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("bgm_enabled", enabled).apply()
        if (enabled) {
            // The view's context must be a ContextWrapper, as an Activity is.
            AppSession.startBackgroundMusic(context as ContextWrapper)
        } else {
            Thread(MusicPauser()).start()
        }
    }

    fun setSkinRotationEnabled(enabled: Boolean) {
        // This sets a shared companion field, so it applies to every GameView at once.
        skinRotationEnabled = enabled
    }

    fun setAutoTalentPopupEnabled(enabled: Boolean) {
        autoTalentPopupEnabled = enabled
    }

    /**
     * A context that is not a GameActivity counts as never paused.
     */
    private fun isHostPaused() = (context as? GameActivity)?.paused == true

    private fun frame() {
        val now = SystemClock.uptimeMillis()
        // dt is capped at 50 ms, so after a stall the game moves at most 0.05 s, which is 6
        // degrees of rotation at full speed.
        val dt = min(now - lastFrame, 50L) / 1000f
        lastFrame = now
        // While paused or over, frames still redraw but nothing moves.
        if (!isGameOver && !isHostPaused()) step(dt)
        invalidate()
        // The loop ends once the game is over; only startGame posts it again.
        if (!isGameOver) postDelayed(frameTask, FRAME_MS)
    }

    private fun step(dt: Float) {
        // For example, rotation 350 plus 120 * 0.1 gives 362, which % 360 keeps as 2.
        rotation = (rotation + rotationSpeed * dt) % 360f
        if (buffTime > 0f) {
            buffTime -= dt
            // Both buffs end together, whichever of them hitMarble granted.
            if (buffTime <= 0f) {
                doubleScoreActive = false
                slowMotionActive = false
                updateSpeed()
            }
        }
        for (marble in marbles) {
            marble.x += marble.vx * dt
            // Crossing either edge only reverses vx, so a marble may be drawn one frame past the
            // edge.
            if (marble.x < 0f || marble.x > width) marble.vx = -marble.vx
        }
        // Iterating a copy lets stick remove or add needles, as multiKill does, without breaking
        // the loop.
        for (needle in needles.toList()) {
            when {
                needle.isStuck -> placeOnDisc(needle)
                needle.isWaiting -> {
                    needle.headX = cx
                    needle.headY = launchY
                }
                needle.isFlying -> fly(needle, dt)
                else -> {
                    needle.headX += needle.driftX * dt
                    needle.headY += needle.driftY * dt
                    // Loose needles fall: 2000 dp/s² is added to their downward drift.
                    needle.driftY += 2000f * density * dt
                }
            }
            // Stops at the colliding needle, so nothing else moves after gameOver has run.
            if (isGameOver) return
        }
        needles.removeAll(OffScreenFilterLambda(this))
    }

    /**
     * fire calls this after every shot, so one waiting needle is always at the launcher.
     */
    private fun prepareNeedle(): Needle {
        val needle = Needle(this)
        needle.isWaiting = true
        needle.strokeColor = NEEDLE_COLORS[random.nextInt(NEEDLE_COLORS.size)]
        needle.strokeWidth = currentStrokeWidth
        needle.glowRadius = currentGlowRadius
        needle.length = needleLength
        needle.headX = cx
        needle.headY = launchY
        needles.add(needle)
        return needle
    }

    private fun fire() {
        if (isGameOver || isHostPaused()) return
        // With fireFromTouch, needles start from the last touch point instead of the launcher.
        val startX = if (fireFromTouch) touchX else cx
        val startY = if (fireFromTouch) touchY else launchY
        // 双生穿刺：左右各发射一根
        val offsets = if (twinNeedles) floatArrayOf(-30f * density, 30f * density) else floatArrayOf(0f)
        for (offset in offsets) {
            // The first offset takes the waiting needle; with twin needles, the second finds none
            // waiting and creates one through prepareNeedle.
            val needle = needles.firstOrNull { it.isWaiting } ?: prepareNeedle()
            needle.isWaiting = false
            needle.isFlying = true
            needle.headX = startX + offset
            needle.headY = startY
            // Speed is doubled per needle at launch, so only needles fired while fastNeedle is set
            // are faster.
            if (fastNeedle) needle.speed *= 2
        }
        if (randomLongNeedleEnabled) {
            // At this point no needle is waiting, so the new length applies to the needle created
            // just below.
            longNeedle = random.nextBoolean()
            updateNeedleRadius()
        }
        prepareNeedle()
    }

    private fun repeatFire() {
        // Reschedules itself only while the touch is held; releasing the touch and gameOver both
        // clear the flag and remove the posted callback.
        if (longPressActive) {
            fire()
            postDelayed(pendingRunnable, HOLD_REPEAT_MS)
        }
    }

    // The flying needle heads for the disc centre; its tip sticks at the rim.
    private fun fly(needle: Needle, dt: Float) {
        val dx = cx - needle.headX
        val dy = cy - needle.headY
        val distance = hypot(dx, dy)
        // While the tip is outside the disc, the needle moves speed * dt toward the centre; for
        // example, 2400 px/s over 0.016 s is 38.4 px.
        if (distance - needle.length > discRadius) {
            needle.headX += dx / distance * needle.speed * dt
            needle.headY += dy / distance * needle.speed * dt
            val tipX = needle.headX + dx / distance * needle.length
            val tipY = needle.headY + dy / distance * needle.length
            // Only the first marble near the tip is hit each frame; the hit distance is the marble
            // radius plus the glow radius, e.g. 24 px at density 2 plus 15 gives 39 px.
            marbles.firstOrNull { hypot(it.x - tipX, it.y - tipY) < MARBLE_RADIUS * density + needle.glowRadius }?.let { hitMarble(it) }
        }
        // Checked again after the move, so a needle that reaches the rim this frame sticks at
        // once; stick's placeOnDisc discards any overshoot.
        if (hypot(cx - needle.headX, cy - needle.headY) - needle.length <= discRadius) stick(needle)
    }

    private fun stick(needle: Needle) {
        val oldScore = score
        // Subtracting rotation turns the screen angle into a disc angle, e.g. 90 at rotation 30
        // stores 60; placeOnDisc adds the rotation back every frame.
        val screenAngle = Math.toDegrees(atan2(needle.headY - cy, needle.headX - cx).toDouble()).toFloat()
        needle.isFlying = false
        needle.angle = screenAngle - rotation
        placeOnDisc(needle)
        val hits = needles.filter {
            it !== needle && it.isStuck && touches(it, needle) && !(sameColorPassThrough && it.strokeColor == needle.strokeColor)
        }
        // If the new needle hits others, there is a 15% chance of knocking them all away for a
        // point each, then a 50% chance of bouncing off; otherwise the game ends. After a
        // knock-away the normal scoring below still runs.
        if (hits.isNotEmpty()) {
            if (knockAwayEnabled && random.nextFloat() < 0.15f) {
                // 凌天一击：弹飞碰到的针，每根加一分
                hits.forEach { knockAway(it) }
                score += hits.size
            } else if (canBlock && random.nextBoolean()) {
                // 虚惊一场：针弹开，不加分
                needle.angle = screenAngle
                needle.driftX = (random.nextFloat() - 0.5f) * 600f * density
                needle.driftY = 400f * density
                play(SoundIds.collision_sound)
                return
            } else {
                // Marked stuck so onDraw still shows the fatal needle on the disc.
                needle.isStuck = true
                gameOver()
                return
            }
        }
        needle.isStuck = true
        var points = 1
        // The multipliers stack: a crit during double score gives 4 points.
        if (bonusEnabled && random.nextFloat() < 0.3f) points *= 2
        if (doubleScoreActive) points *= 2
        score += points
        play(SoundIds.needle_sound)
        if (multiKill && random.nextBoolean()) {
            // Removes the earliest other stuck needle in list order.
            needles.firstOrNull { it.isStuck && it !== needle }?.let { needles.remove(it) }
        }
        if (explodeEnabled && random.nextFloat() < 0.1f) {
            // This includes the needle that just stuck.
            needles.filter { it.isStuck }.forEach { knockAway(it) }
            play(SoundIds.sweeping_sound)
        }
        // Integer division spawns marbles once for each hundred crossed: 98 to 101 spawns, 101 to
        // 102 does not.
        if (ballSpawnEnabled && score / 100 > oldScore / 100) spawnMarbles()
        // Skipped while an offer is open; offerTalents itself checks whether one is due.
        if (autoTalentPopupEnabled && selectedIndex == -1) offerTalents(false)
    }

    // Whether the heads of two needles on the disc overlap.
    private fun touches(a: Needle, b: Needle): Boolean {
        // Each head lies at discRadius plus its length from the centre. The law of cosines gives
        // the distance between the two heads, e.g. two equal radii r at 10 degrees apart are about
        // 0.174 r apart. They touch when that distance is below the sum of the glow radii.
        val ra = discRadius + a.length
        val rb = discRadius + b.length
        val angle = Math.toRadians((a.angle - b.angle).toDouble())
        val distance = sqrt(ra * ra + rb * rb - 2 * ra * rb * cos(angle))
        return distance < a.glowRadius + b.glowRadius
    }

    private fun placeOnDisc(needle: Needle) {
        // The head sits at discRadius plus length along the disc angle plus rotation, which puts
        // the tip on the rim.
        val angle = Math.toRadians((needle.angle + rotation).toDouble())
        needle.headX = cx + (discRadius + needle.length) * cos(angle).toFloat()
        needle.headY = cy + (discRadius + needle.length) * sin(angle).toFloat()
    }

    private fun knockAway(needle: Needle) {
        needle.isStuck = false
        // The head is placed first and the disc angle turned into a screen angle, so the needle
        // starts where it was drawn and flies outward along its own direction at 800 dp/s.
        placeOnDisc(needle)
        needle.angle += rotation
        val angle = Math.toRadians(needle.angle.toDouble())
        needle.driftX = cos(angle).toFloat() * 800f * density
        needle.driftY = sin(angle).toFloat() * 800f * density
    }

    private fun spawnMarbles() {
        // The two marbles sit between the disc's bottom and the waiting needle's tip, at 30% and
        // 70% of that gap, and move in opposite directions.
        val top = cy + discRadius
        val bottom = launchY - needleLength
        marbles.add(Marble(width * 0.25f, top + (bottom - top) * 0.3f, 150f * density))
        marbles.add(Marble(width * 0.75f, top + (bottom - top) * 0.7f, -150f * density))
    }

    // 幸运弹珠：随机获得减速或双倍得分
    private fun hitMarble(marble: Marble) {
        marbles.remove(marble)
        // Each hit grants one buff, but buffTime restarts at 5 s, which also extends any buff
        // already running.
        if (random.nextBoolean()) slowMotionActive = true else doubleScoreActive = true
        buffTime = BUFF_SECONDS
        updateSpeed()
    }

    /**
     * An offer is due when more tens have been scored than talents taken and some talent remains,
     * e.g. score 25 with one talent gives 2 > 1.
     */
    private fun hasTalentOffer() = score / TALENT_STEP > ownedTalents.size && ownedTalents.size < TalentRegistry.talents.size

    // The automatic popup offers three talents and must be answered; the talent button offers all
    // the rest and may be closed.
    private fun offerTalents(all: Boolean) {
        if (!hasTalentOffer()) return
        val talents = TalentRegistry.talents.filter { it !in ownedTalents }
        // selectedIndex becomes the number of talents owned, which marks an offer as open so stick
        // won't raise another; applyTalent sets it back to -1.
        selectedIndex = ownedTalents.size
        // take(3) returns fewer when fewer than three talents remain.
        talentListener?.showTalentChoices(if (all) talents else talents.shuffled(random).take(3), all)
    }

    private fun gameOver() {
        isGameOver = true
        longPressActive = false
        // Stops a held touch from repeating; fire also refuses once isGameOver is set.
        removeCallbacks(pendingRunnable)
        play(SoundIds.collision_sound)
        play(SoundIds.game_over_sound)
        gameOverListener?.invoke(score)
    }

    private fun play(soundRes: Int) {
        val sound = sounds[soundRes] ?: return
        if (soundEnabled) soundPool.play(sound.soundId, sound.volume, sound.volume, 1, 0, 1f)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Buttons are tested before firing, so tapping one never shoots; the talent button
                // only counts while an offer is due, which is also the only time onDraw shows it.
                if (settingsRect.contains(event.x, event.y)) {
                    settingsListener?.onSettingsClick()
                } else if (hasTalentOffer() && talentRect.contains(event.x, event.y)) {
                    offerTalents(true)
                } else if (touchMode == 0 || event.y >= height / 2f) {
                    // 半屏模式只接受下半屏的点击
                    touchX = event.x
                    touchY = event.y
                    fire()
                    if (holdEnabled) {
                        longPressActive = true
                        postDelayed(pendingRunnable, HOLD_REPEAT_MS)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving updates the point that repeated fire uses with fireFromTouch.
                touchX = event.x
                touchY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                longPressActive = false
                removeCallbacks(pendingRunnable)
            }
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The talent button is at the top left and settings at the top right, each 60 by 36 dp.
        talentRect.set(12f * density, 12f * density, 72f * density, 48f * density)
        settingsRect.set(w - 72f * density, 12f * density, w - 12f * density, 48f * density)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Both callbacks are removed so no frame or repeat runs after detachment.
        removeCallbacks(frameTask)
        removeCallbacks(pendingRunnable)
        soundPool.release()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rebuilt on every draw because cx and cy follow the view size.
        discRect.set(cx - discRadius, cy - discRadius, cx + discRadius, cy + discRadius)
        canvas.save()
        // 皮肤随圆盘转动
        if (skinRotationEnabled) canvas.rotate(rotation, cx, cy)
        val bitmap = skinBitmap
        if (bitmap != null) {
            discPath.reset()
            discPath.addCircle(cx, cy, discRadius, Path.Direction.CW)
            // The clip keeps the bitmap inside the circle, and restore undoes both the clip and
            // the rotation before needles are drawn.
            canvas.clipPath(discPath)
            canvas.drawBitmap(bitmap, null, discRect, paint)
        } else {
            // 内置七彩皮肤
            for (i in DISC_COLORS.indices) {
                paint.color = DISC_COLORS[i]
                // Seven equal wedges of about 51.4 degrees each, which turn with the disc only
                // when skinRotationEnabled.
                canvas.drawArc(discRect, i * 360f / DISC_COLORS.size, 360f / DISC_COLORS.size, true, paint)
            }
        }
        canvas.restore()

        // Runs from the waiting needle's tip straight up to the disc's bottom edge.
        if (aimEnabled) canvas.drawLine(cx, launchY - needleLength, cx, cy + discRadius, aimPaint)
        for (needle in needles) {
            // The angle points from tip to head. Stuck needles use disc angle plus rotation, the
            // waiting one uses 90 so its tip is above the head, flying ones use the centre-to-head
            // screen angle, and loose ones use their stored angle.
            val angle = Math.toRadians(when {
                needle.isStuck -> needle.angle + rotation
                needle.isWaiting -> 90f
                needle.isFlying -> Math.toDegrees(atan2(needle.headY - cy, needle.headX - cx).toDouble()).toFloat()
                else -> needle.angle
            }.toDouble())
            paint.color = needle.strokeColor
            paint.strokeWidth = needle.strokeWidth
            val tipX = needle.headX - cos(angle).toFloat() * needle.length
            val tipY = needle.headY - sin(angle).toFloat() * needle.length
            canvas.drawLine(tipX, tipY, needle.headX, needle.headY, paint)
            canvas.drawCircle(needle.headX, needle.headY, needle.glowRadius, paint)
        }
        paint.color = Color.rgb(255, 215, 0)
        for (marble in marbles) canvas.drawCircle(marble.x, marble.y, MARBLE_RADIUS * density, paint)

        textPaint.color = Color.DKGRAY
        textPaint.textSize = 32f * density
        canvas.drawText(score.toString(), cx, 44f * density, textPaint)
        drawButton(canvas, settingsRect, "设置")
        if (hasTalentOffer()) drawButton(canvas, talentRect, "天赋")
    }

    private fun drawButton(canvas: Canvas, rect: RectF, text: String) {
        // A translucent black box with a white label, whose baseline is lowered 6 dp so the text
        // sits about in the middle.
        paint.color = Color.argb(60, 0, 0, 0)
        canvas.drawRoundRect(rect, 8f * density, 8f * density, paint)
        textPaint.color = Color.WHITE
        textPaint.textSize = 16f * density
        canvas.drawText(text, rect.centerX(), rect.centerY() + 6f * density, textPaint)
    }
}
