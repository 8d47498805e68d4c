/*
 * Drives GameActivity end to end under Robolectric. Each test writes game_settings preferences,
 * launches the activity and plays by sending touch events to its GameView. The main looper's clock
 * is moved forward by hand, so needles fly and land only as far as the test advances it. Results
 * are read back from the view's fields, from its private soundPool by reflection, and from
 * Robolectric's records of dialogs and toasts. The game-over tests also check what reached the
 * server's _User, Leaderboard and RankLeaderboard tables.
 */
package com.dorrovio.yuge

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.LeanCloudStandIn
import java.time.Duration

/** The game as MainActivity starts it: play, talents, the in-game settings and the game over. */
@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * A new server per test, set in setUp; login helpers and the game-over checks read and seed
     * it.
     */
    private lateinit var server: LeanCloudStandIn

    @Before
    fun setUp() {
        server = TestSupport.freshServer()
        // The rank and skin caches are held outside any activity, so they are cleared here so that
        // one test's login or skin cannot show up in the next test's game.
        RankManager.cachedPoints = null
        RankManager.cachedLevel = null
        SkinManager.clearCache()
        SkinManager.currentSkin = null
        // Every media source reports a 1000 ms length and no preparation delay. Without this,
        // ShadowMediaPlayer rejects a data source it has no info for, and the game's music could
        // not be set up.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * Builds the activity only after the settings are committed, so GameActivity sees them while
     * it is created; USE_TRANSITION is the extra the main menu sends when it starts a game.
     */
    private fun launch(vararg settings: Pair<String, Any>): GameActivity {
        val prefs = TestSupport.context.getSharedPreferences("game_settings", Context.MODE_PRIVATE).edit()
        // Int values go through putInt; anything else is cast to Boolean, so a String value here
        // would throw ClassCastException.
        for ((key, value) in settings) if (value is Int) prefs.putInt(key, value) else prefs.putBoolean(key, value as Boolean)
        prefs.commit()
        val intent = Intent(TestSupport.context, GameActivity::class.java).putExtra("USE_TRANSITION", true)
        val activity = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        // The condition never holds, so this only lets the work the launch queued run before the
        // test begins.
        TestSupport.idleUntil(1) { false }
        return activity
    }

    /**
     * Each event gets the current uptime as both down time and event time, so a DOWN and its UP
     * built by two calls carry different down times. recycle returns the event to MotionEvent's
     * pool once it has been dispatched.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /**
     * The default point is mid-width at 90% of the height, in the lower half. Taps there still
     * shoot in half-screen mode (shoot_mode 1), while the first test shows that a tap at 30%
     * shoots nothing.
     */
    private fun tap(game: GameView, x: Float = game.width / 2f, y: Float = game.height * 0.9f) {
        touch(game, MotionEvent.ACTION_DOWN, x, y)
        touch(game, MotionEvent.ACTION_UP, x, y)
    }

    /**
     * Runs every main-looper task that falls due within ms of simulated time, which is how frames
     * and needle flight move forward.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A tap and then 250 ms, which is long enough for a normal needle to land. So shoot(game, 3)
     * scores 3 in the first test.
     */
    private fun shoot(game: GameView, times: Int) = repeat(times) {
        tap(game)
        advance(250)
    }

    /** Plays on from a score of 19 until the game is over with 21. */
    private fun loseAt21(game: GameView) {
        // From 19, one clean shot makes 20. Then two taps with no time between them send two
        // needles to the same spot: the first scores 21 and the second collides, which ends the
        // game.
        game.score = 19
        shoot(game, 1)
        tap(game)
        tap(game)
        advance(250)
    }

    /**
     * Reflection on the private field soundPool: getDeclaredField throws NoSuchFieldException if
     * the field is renamed. The shadow then reports whether that resource id was played at any
     * point in this test.
     */
    private fun played(game: GameView, sound: Int): Boolean {
        val pool = GameView::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(game)
        return shadowOf(pool as SoundPool).wasResourcePlayed(sound)
    }

    /**
     * Turns dp into pixels with the screen density. The talent button is hit at 40 dp from the
     * left edge and 30 dp from the top, and the settings button at 40 dp from the right edge.
     */
    private fun dp(game: GameView, value: Float) = value * game.resources.displayMetrics.density

    /**
     * Throws NoSuchElementException when no registered talent has that id.
     */
    private fun talent(id: String) = TalentRegistry.talents.first { it.id == id }

    @Test
    fun needlesStickAndScoreUntilOneTouchesAnother() {
        val activity = launch("shoot_mode" to 1)
        val game = activity.gameView
        // No background_color is written, so the game shows AppSession's colour 2. The settings
        // test shows this is the colour behind the checked rbIvory.
        assertEquals(AppSession.getBackgroundColor(2), (game.background as ColorDrawable).color)
        // Half-screen mode: a tap in the upper half shoots nothing.
        tap(game, game.width / 2f, game.height * 0.3f)
        advance(250)
        assertEquals(0, game.score)
        shoot(game, 3)
        assertEquals(3, game.score)
        // The needle waiting to be shot is not stuck, so only the three that landed are counted.
        assertEquals(3, game.needles.count { it.isStuck })
        assertTrue(played(game, SoundIds.needle_sound))
        // Two needles at once land on the same spot.
        tap(game)
        tap(game)
        advance(250)
        // Of the two needles sent at once, the first still scored, so the game ends at 4 rather
        // than 3.
        assertTrue(game.isGameOver)
        assertTrue(played(game, SoundIds.game_over_sound))
        val over = ShadowDialog.getLatestDialog()
        assertEquals("你的得分是: 4", over.findViewById<TextView>(R.id.tvScore).text.toString())
        assertEquals("+0", over.findViewById<TextView>(R.id.tvCoins).text.toString())
    }

    @Test
    fun backAsksBeforeQuitting() {
        val activity = launch()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(activity.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The 10 ms idle lets any work the positive button posted run before finishing is checked.
        advance(10)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun discShowsTheSkinInUse() {
        val bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
        // The bitmap is set on the cached skin before launch, so the game picks it up while it
        // starts.
        SkinManager.currentSkin = Skin("s1", "红", "", "", 10, false, true, true, bitmap)
        val game = launch().gameView
        // Waits for the view to take the skin, then === checks that it holds this exact instance
        // and not a copy.
        TestSupport.idleUntil { game.skinBitmap != null }
        assertTrue(game.skinBitmap === bitmap)
    }

    @Test
    fun automaticPopupOffersThreeTalentsAndTheGameWaits() {
        val activity = launch()
        val game = activity.gameView
        // Reaching 10 points opens the talent offer on its own, with three cards and no close
        // button.
        shoot(game, 10)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val cards = dialog.findViewById<LinearLayout>(R.id.talentContainer)!!
        assertEquals(3, cards.childCount)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.closeButton)!!.visibility)
        // A shot while the offer is showing leaves the score at 10, which shows that play is held.
        shoot(game, 1)
        assertEquals(10, game.score)
        val confirm = dialog.findViewById<Button>(R.id.confirmButton)!!
        // Confirm stays disabled until a card has been picked.
        assertFalse(confirm.isEnabled)
        cards.getChildAt(0).performClick()
        confirm.performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.paused)
        // After confirming, the game is no longer paused and a tap sends a needle flying at once.
        tap(game)
        assertTrue(game.needles.any { it.isFlying })
    }

    @Test
    fun talentButtonOffersTheRestAndMayBeClosed() {
        // With the automatic popup off, reaching 10 points opens nothing; the talent button has to
        // be used.
        val activity = launch("auto_talent_popup" to false)
        val game = activity.gameView
        shoot(game, 10)
        assertEquals(null, ShadowDialog.getLatestDialog())
        tap(game, dp(game, 40f), dp(game, 30f))
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Opened from the button, the offer lists 14 cards instead of the three shown
        // automatically.
        assertEquals(14, dialog.findViewById<LinearLayout>(R.id.talentContainer)!!.childCount)
        dialog.findViewById<View>(R.id.closeButton)!!.performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.paused)
        // The offer stays: the button opens it again, and the chosen talent changes play.
        tap(game, dp(game, 40f), dp(game, 30f))
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val cards = dialog.findViewById<LinearLayout>(R.id.talentContainer)!!
        (0 until cards.childCount).map { cards.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.talentName).text == "迷你刺客" }.performClick()
        dialog.findViewById<Button>(R.id.confirmButton)!!.performClick()
        // A waiting needle with stroke width 3 shows the chosen talent is now in effect.
        assertEquals(3f, game.needles.first { it.isWaiting }.strokeWidth)
    }

    @Test
    fun talentsChangePlayAndANewGameClearsThem() {
        val game = launch("auto_talent_popup" to false).gameView
        // startGame(false) starts a new game and clears earlier talents, so each block below plays
        // with only the talent it applies.
        fun play(id: String) {
            game.startGame(false)
            game.applyTalent(talent(id))
        }
        game.startGame(false)
        tap(game)
        // 64 ms is too short for a normal needle to land, so the score stays 0. The same wait
        // scores 1 once swift_strike is applied.
        advance(64)
        assertEquals(0, game.score)
        // 疾风突刺: twice as fast
        play("swift_strike")
        tap(game)
        advance(64)
        assertEquals(1, game.score)
        // 新一局: talents cleared
        game.startGame(false)
        tap(game)
        advance(64)
        assertEquals(0, game.score)
        // 双生穿刺: two needles a shot
        play("double_piercing")
        shoot(game, 1)
        assertEquals(2, game.score)
        // 指哪打哪: from the touch point
        play("directed_shoot")
        // The tap is 40 px from the left edge and low enough to shoot; with directed_shoot the
        // flying needle starts at that x instead of the middle.
        tap(game, 40f, game.height * 0.8f)
        assertEquals(40f, game.needles.first { it.isFlying }.headX)
        // 迷你刺客: thinner, smaller head
        play("mini_assassin")
        assertEquals(3f, game.needles.first { it.isWaiting }.strokeWidth)
        // 连续发射: holding fires again and again
        play("continuous_shoot")
        touch(game, MotionEvent.ACTION_DOWN, game.width / 2f, game.height * 0.9f)
        // The finger is held for 500 ms, then lifted, and 600 ms more lets the needles fired
        // during the hold land; four of them score.
        advance(500)
        touch(game, MotionEvent.ACTION_UP, game.width / 2f, game.height * 0.9f)
        advance(600)
        assertEquals(4, game.score)
        // 同色相生: two needles of one colour on the same spot
        play("same_color_overlap")
        // Each waiting needle is painted red before its tap, so the two needles that meet share a
        // colour. Both score, and the game goes on.
        game.needles.first { it.isWaiting }.strokeColor = Color.RED
        tap(game)
        game.needles.first { it.isWaiting }.strokeColor = Color.RED
        tap(game)
        advance(250)
        assertFalse(game.isGameOver)
        assertEquals(2, game.score)
        // 幸运弹珠: two marbles at 100 points
        play("lucky_marble")
        // 99 plus one landed needle makes 100, the score at which lucky_marble puts out two
        // marbles.
        game.score = 99
        shoot(game, 1)
        assertEquals(2, game.marbles.size)
    }

    @Test
    fun settingsDialogPausesAppliesAndSaves() {
        val activity = launch()
        val game = activity.gameView
        // The settings button sits 40 dp from the right edge and 30 dp from the top; opening it
        // pauses the game.
        tap(game, game.width - dp(game, 40f), dp(game, 30f))
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(activity.paused)
        assertTrue(dialog.findViewById<RadioButton>(R.id.rbIvory)!!.isChecked)
        dialog.findViewById<RadioButton>(R.id.rbLightBlue)!!.performClick()
        // Picking a colour repaints the game at once, before the dialog is confirmed.
        assertEquals(AppSession.getBackgroundColor(3), (game.background as ColorDrawable).color)
        dialog.findViewById<RadioButton>(R.id.rbHalfScreen)!!.performClick()
        // Each click flips a switch from on to off, which the false values saved below confirm.
        dialog.findViewById<Switch>(R.id.soundSwitch)!!.performClick()
        dialog.findViewById<Switch>(R.id.skinRotationSwitch)!!.performClick()
        dialog.findViewById<Switch>(R.id.autoTalentPopupSwitch)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        advance(100)
        // Confirming unpauses the game, and the choices appear in game_settings.
        assertFalse(activity.paused)
        val prefs = TestSupport.context.getSharedPreferences("game_settings", Context.MODE_PRIVATE)
        assertEquals(3, prefs.getInt("background_color", -1))
        assertEquals(1, prefs.getInt("shoot_mode", -1))
        assertFalse(prefs.getBoolean("sound_enabled", true))
        assertFalse(prefs.getBoolean("skin_rotation", true))
        assertFalse(prefs.getBoolean("auto_talent_popup", true))
        // The lower-half tap still shoots in half-screen mode, and with sound off the needle sound
        // is never played.
        shoot(game, 1)
        assertEquals(1, game.score)
        assertFalse(played(game, SoundIds.needle_sound))
        // Feedback needs a login; the game goes on.
        tap(game, game.width - dp(game, 40f), dp(game, 30f))
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<Button>(R.id.btnFeedback)!!.performClick()
        assertEquals("请先登录后再提交反馈", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        assertFalse(activity.paused)
    }

    @Test
    fun gameOverSavesCoinsRankAndScoreThenOffersRankUpAndReplay() {
        // A player with 9 rank points: the 21-point game gives +10 coins, raising rank points to
        // 10 and rank level to 1.
        TestSupport.logIn(server, rankPoints = 9)
        val activity = launch("auto_talent_popup" to false)
        val game = activity.gameView
        loseAt21(game)
        assertTrue(game.isGameOver)
        // The game-over and rank-up dialogs can be open together, so a dialog is found by a view
        // id that only it contains, not by being the latest.
        fun shown(id: Int) = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(id) != null }
        val over = shown(R.id.tvScore)!!
        assertEquals("你的得分是: 21", over.findViewById<TextView>(R.id.tvScore).text.toString())
        assertEquals("+10", over.findViewById<TextView>(R.id.tvCoins).text.toString())
        fun user() = server.all("_User").first()
        // Coins, the score board and the rank board are written separately and may land at
        // different times, so the wait covers all three before anything is checked.
        TestSupport.idleUntil {
            (user()["coins"] as Number).toInt() == 10 && server.all("Leaderboard").isNotEmpty() &&
                server.all("RankLeaderboard").isNotEmpty()
        }
        assertEquals(10, (user()["rankPoints"] as Number).toInt())
        assertEquals(1, (user()["rankLevel"] as Number).toInt())
        assertEquals(21, (server.all("Leaderboard").single()["score"] as Number).toInt())
        // The rank-up dialog follows the saved rank, half a second later.
        TestSupport.idleUntil {
            // Each check moves the clock 100 ms, because the rank-up dialog's delay only passes as
            // the looper clock moves.
            advance(100)
            shown(R.id.tvRankName) != null
        }
        val rankUp = shown(R.id.tvRankName)!!
        assertEquals("恭喜晋级为 白银", rankUp.findViewById<TextView>(R.id.tvRankName).text.toString())
        rankUp.findViewById<Button>(R.id.btnConfirm).performClick()
        // Closing the rank-up dialog and pressing play again on the game-over dialog starts a
        // fresh game at score 0.
        over.findViewById<Button>(R.id.btnPlayAgain).performClick()
        assertFalse(over.isShowing)
        assertFalse(game.isGameOver)
        assertEquals(0, game.score)
    }

    @Test
    fun offlineGameOverShowsTheRankAsItWasAndSavesNothing() {
        TestSupport.logIn(server, rankPoints = 9)
        val activity = launch("auto_talent_popup" to false)
        // Waits while still online for the rank cache to fill from the server, so the game-over
        // dialog has a rank to show.
        TestSupport.idleUntil { RankManager.cachedPoints != null }
        // Removing the active network is what makes the app see itself as offline.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val game = activity.gameView
        loseAt21(game)
        val over = ShadowDialog.getShownDialogs().first { it.isShowing && it.findViewById<View>(R.id.tvScore) != null }
        assertEquals("+0", over.findViewById<TextView>(R.id.tvCoins).text.toString())
        val rankView = over.findViewById<RankView>(R.id.rankView)
        // Reads a private field of the shown RankView by reflection; the name must match a field,
        // or getDeclaredField throws.
        fun shows(name: String) = RankView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(rankView)
        TestSupport.idleUntil(1) { false }
        // 21 would lift 9 points to 10 (白银), but offline nothing is saved, so 9 points stay 青铜.
        assertEquals(listOf(0, 9), listOf(shows("rankLevel"), shows("rankPoints")))
        val user = server.all("_User").single()
        // Coins stay 0 and rank points stay 9 on the server, and no score row is written.
        assertEquals(listOf(0, 9), listOf((user["coins"] as Number).toInt(), (user["rankPoints"] as Number).toInt()))
        assertTrue(server.all("Leaderboard").isEmpty())
    }
}
