/*
 * Launches MainActivity against a fresh server and checks what the menu shows and does. This
 * covers refusal on a rooted device, the header with and without a login, session validation and
 * sign-out, notices and messages, the settings dialog with its music, feedback, and starting the
 * game. Server replies arrive as posted tasks, so most checks wait with TestSupport.idleUntil
 * before asserting. setUp also clears GameView.bgmPlayer, which the menu uses for its music and
 * which outlives a single activity, so each test starts with no player.
 */
package com.dorrovio.yuge

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.leancloud.LCUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.LeanCloudStandIn
import java.io.File
import java.time.Duration

/** The main menu as the launcher starts it: badge, session check, notices, settings, start. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    private lateinit var server: LeanCloudStandIn

    @Before
    fun setUp() {
        server = TestSupport.freshServer()
        GameView.bgmPlayer = null
    }

    private fun launch(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The condition never holds, so this only lets the launch's queued work run.
        TestSupport.idleUntil(1) { false }
        return main
    }

    /**
     * Reads the title from AppCompat's alert title view; it is null when there is no dialog or no
     * such view.
     */
    private fun dialogTitle(d: Dialog?) = d?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    /**
     * Reads a private Int field of RankView by reflection; a wrong name throws
     * NoSuchFieldException.
     */
    private fun field(view: RankView, name: String) =
        RankView::class.java.getDeclaredField(name).apply { isAccessible = true }.getInt(view)

    @Test
    fun rootedDeviceIsRefused() {
        // su on the PATH that RootBeer searches, as on a rooted phone
        val su = File(System.getenv("PATH").split(":").first(), "su")
        su.createNewFile()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("安全警告", dialogTitle(dialog))
            // On a refused device the rank view is never set.
            assertNull(main.rankView)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Lets the work posted by the button run before finishing is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(main.isFinishing)
            // The game refuses too, and leaving and coming back keeps the warning.
            Robolectric.buildActivity(GameActivity::class.java).setup().pause().resume()
            assertEquals("安全警告", dialogTitle(ShadowDialog.getLatestDialog() as AlertDialog))
        } finally {
            su.delete()
        }
    }

    @Test
    fun startWithoutLoginShowsLoginButton() {
        val main = launch()
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.btnLogin).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.userInfoLayout).visibility)
        // With no login, the rank view exists but stays hidden.
        assertEquals(View.GONE, main.rankView!!.visibility)
    }

    @Test
    fun startWithLoginShowsNameCoinsAndRank() {
        TestSupport.logIn(server, coins = 250, rankPoints = 40, rankLevel = 2)
        val main = launch()
        // The rank arrives after launch, so the test waits for the rank view to appear before
        // checking it.
        TestSupport.idleUntil { main.rankView!!.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, main.findViewById<Button>(R.id.btnLogin).visibility)
        assertEquals("player1", main.findViewById<TextView>(R.id.tvUsername).text.toString())
        assertEquals("250", main.findViewById<TextView>(R.id.tvCoins).text.toString())
        assertEquals(2, field(main.rankView!!, "rankLevel"))
        assertEquals(40, field(main.rankView!!, "rankPoints"))
    }

    @Test
    fun validSessionStaysLoggedIn() {
        TestSupport.logIn(server)
        launch()
        val prefs = TestSupport.context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
        // A nonzero validation time in UserPrefs shows the session check ran; the extra idle lets
        // any follow-up finish before the user is checked.
        TestSupport.idleUntil { prefs.getLong("main_last_validation_time", 0) != 0L }
        TestSupport.idleUntil(1) { false }
        assertEquals("player1", LCUser.getCurrentUser()?.username)
    }

    @Test
    fun accountGoneFromServerIsLoggedOut() {
        TestSupport.logIn(server)
        // Clearing the server removes the user's account, so the session check on launch fails.
        server.clear()
        val main = launch()
        TestSupport.idleUntil { LCUser.getCurrentUser() == null }
        TestSupport.idleUntil(1) { false }
        assertNull(LCUser.getCurrentUser())
        assertEquals("您的账号已被注销，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.btnLogin).visibility)
        // Besides the toast and the login button, the menu opens LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun noticeThenUnreadMessageAreShownAndMarkedRead() {
        TestSupport.logIn(server)
        server.insert("AppNotice", mapOf("title" to "公告", "content" to "维护通知", "enabled" to true, "noticeType" to 0))
        val message = server.insert(
            "UserMessage",
            mapOf("title" to "你好", "content" to "欢迎", "enabled" to true, "targetUserTokens" to listOf("token_player1"))
        )
        launch()
        TestSupport.idleUntil { dialogTitle(ShadowDialog.getLatestDialog()) == "公告" }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { dialogTitle(ShadowDialog.getLatestDialog()) == "你好" }
        assertEquals("你好", dialogTitle(ShadowDialog.getLatestDialog()))
        val read = TestSupport.context.getSharedPreferences("UserMessagePrefs", Context.MODE_PRIVATE)
            .getStringSet("read_message_ids_token_player1", emptySet())
        // Read ids are stored per user token, and the message's objectId is saved as read once it
        // is shown.
        assertEquals(setOf(message["objectId"]), read)
    }

    @Test
    fun noticeThatCannotBeClosedEndsTheApp() {
        server.insert(
            "AppNotice",
            mapOf("title" to "停服", "content" to "请更新", "enabled" to true, "canClose" to false, "noticeType" to 2)
        )
        val main = launch()
        TestSupport.idleUntil { dialogTitle(ShadowDialog.getLatestDialog()) == "停服" }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button is either missing or not visible, so the notice cannot be closed.
        assertNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.takeIf { it.visibility == View.VISIBLE })
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { main.isFinishing }
        assertTrue(main.isFinishing)
    }

    @Test
    fun settingsChangeThemeAndSaveSwitches() {
        val main = launch()
        // Waits for the menu's music to start, so that stopping it can be seen later.
        TestSupport.idleUntil { GameView.bgmPlayer?.isPlaying == true }
        main.findViewById<Button>(R.id.btnSettings).performClick()
        // The settings button's click sound goes through the shared sound pool.
        assertTrue(shadowOf(GameView.sharedSoundPool).wasResourcePlayed(R.raw.button_sound))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RadioButton>(R.id.rbLightBlue)!!.performClick()
        // Picking a colour repaints the menu at once, before the dialog is confirmed.
        assertEquals(AppSession.getBackgroundColor(3), (main.findViewById<View>(R.id.mainLayout).background as android.graphics.drawable.ColorDrawable).color)
        dialog.findViewById<RadioButton>(R.id.rbHalfScreen)!!.performClick()
        for (id in listOf(R.id.soundSwitch, R.id.bgmSwitch, R.id.skinRotationSwitch)) dialog.findViewById<Switch>(id)!!.isChecked = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Turning off the music switch stops the player once the dialog is confirmed.
        TestSupport.idleUntil { GameView.bgmPlayer?.isPlaying == false }
        val prefs = main.getSharedPreferences("game_settings", Context.MODE_PRIVATE)
        assertEquals(3, prefs.getInt("background_color", -1))
        assertEquals(1, prefs.getInt("shoot_mode", -1))
        assertFalse(prefs.getBoolean("sound_enabled", true))
        assertFalse(prefs.getBoolean("skin_rotation", true))
        assertFalse(prefs.getBoolean("bgm_enabled", true))
        assertFalse(GameView.bgmPlayer!!.isPlaying)
    }

    @Test
    fun feedbackButtonOpensFeedbackWhenLoggedIn() {
        TestSupport.logIn(server)
        val main = launch()
        main.findViewById<Button>(R.id.btnSettings).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFeedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun startGamePlaysTransitionThenOpensGame() {
        val main = launch()
        main.findViewById<Button>(R.id.btnStartGame).performClick()
        // The leaderboard button hides as soon as start is pressed.
        assertEquals(View.INVISIBLE, main.findViewById<Button>(R.id.btnLeaderboard).visibility)
        // After 1200 ms the transition is over, and GameActivity has been started with
        // USE_TRANSITION true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component?.className)
        assertTrue(intent.getBooleanExtra("USE_TRANSITION", false))
    }
}
