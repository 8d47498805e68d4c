/*
 * Robolectric tests that drive the real account screens against the server object from
 * TestSupport.freshServer. The tests seed that server with insert and read it back with all. Each
 * test checks both what the UI shows and which rows the server holds. TestSupport.idleUntil waits
 * for background callbacks. TestSupport.logIn seeds and signs in a user, player1 unless another
 * name is given.
 */
package com.dorrovio.yuge

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.leancloud.LCUser
import org.junit.Assert.assertEquals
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

/** Register and log in through LoginActivity, rename and log out from the user menu. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: LeanCloudStandIn

    @Before
    fun setUp() {
        // A new server per test, so rows inserted by one test never appear in the next.
        server = TestSupport.freshServer()
    }

    private fun launchMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The condition is never true, so the call only lets queued work run up to its limit; its
        // outcome is not checked.
        TestSupport.idleUntil(1) { false }
        return main
    }

    /** LoginActivity as the main menu's login button opens it. */
    private fun openLogin(main: MainActivity): LoginActivity {
        main.findViewById<Button>(R.id.btnLogin).performClick()
        // The started intent is read from main's shadow and used to build LoginActivity, because
        // Robolectric does not launch started activities on its own.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun submit(login: LoginActivity, name: String, password: String, buttonId: Int) {
        login.findViewById<EditText>(R.id.usernameEditText).setText(name)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<Button>(buttonId).performClick()
    }

    private fun message(login: LoginActivity) = login.findViewById<TextView>(R.id.messageTextView).text.toString()

    /**
     * firstOrNull yields null when no row has that name, so a caller's !! fails the test if the
     * account does not exist.
     */
    private fun userRow(name: String) = server.all("_User").firstOrNull { it["username"] == name }

    @Test
    fun registerCreatesAccountAndLogsIn() {
        val main = launchMain()
        val login = openLogin(main)
        submit(login, "newbie", "secret12", R.id.registerButton)
        // Registration completes asynchronously, and the login screen finishing is the sign that
        // it succeeded.
        TestSupport.idleUntil { login.isFinishing }
        assertTrue(login.isFinishing)
        val row = userRow("newbie")!!
        // Counts are compared through Number.toInt, so the check does not depend on the numeric
        // type the server stores.
        assertEquals(16, (row["token"] as String).length)
        assertEquals(listOf(0, 0, 0), listOf(row["coins"], row["rankPoints"], row["rankLevel"]).map { (it as Number).toInt() })
        assertEquals("newbie", LCUser.getCurrentUser()?.username)
        // Registration also stores the username in the UserPrefs shared preferences, which the
        // logout test expects to be cleared.
        assertEquals("newbie", main.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).getString("username", null))
    }

    @Test
    fun loginShowsTheUserOnTheMenu() {
        server.insert("_User", mapOf("username" to "alice", "password" to "secret1", "token" to "token_alice", "coins" to 7))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val login = openLogin(main)
        submit(login, "alice", "secret1", R.id.loginButton)
        TestSupport.idleUntil { login.isFinishing }
        assertEquals("登录成功", message(login))
        // The menu is checked only after a pause and resume cycle, which is what lets it pick up
        // the newly logged-in user.
        controller.pause().resume()
        assertEquals("alice", main.findViewById<TextView>(R.id.tvUsername).text.toString())
        assertEquals("7", main.findViewById<TextView>(R.id.tvCoins).text.toString())
    }

    @Test
    fun registerRefusesBadInputAndTakenName() {
        server.insert("_User", mapOf("username" to "taken", "password" to "secret1", "token" to "t"))
        val login = openLogin(launchMain())
        // An empty name and a 5-character password fail the same local check, with no waiting, so
        // no server call is involved.
        submit(login, "", "secret12", R.id.registerButton)
        assertEquals("用户名不能为空，密码长度不能少于6位", message(login))
        submit(login, "bob", "12345", R.id.registerButton)
        assertEquals("用户名不能为空，密码长度不能少于6位", message(login))
        submit(login, "傻逼玩家", "secret12", R.id.registerButton)
        assertEquals("用户名包含不适当内容，请更换", message(login))
        // Still one row: none of the three refused attempts reached the server.
        assertEquals(1, server.all("_User").size)
        submit(login, "taken", "secret12", R.id.registerButton)
        // Only the taken name needs a server answer, so only this case waits.
        TestSupport.idleUntil { message(login) == "用户名已被注册" }
        assertEquals("用户名已被注册", message(login))
    }

    /** Opens the user menu from the name and picks item [which]. */
    private fun userMenu(main: MainActivity, which: Int): AlertDialog? {
        main.findViewById<TextView>(R.id.tvUsername).performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(menu.listView).performItemClick(which)
        // Returns null when the picked item opened no further dialog, as with the low-coin rename
        // refusal below.
        return (ShadowDialog.getLatestDialog() as AlertDialog).takeIf { it !== menu }
    }

    private fun rename(main: MainActivity, name: String) {
        val dialog = userMenu(main, 0)!!
        dialog.findViewById<EditText>(R.id.etNewUsername)!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Every rename outcome ends in a toast, so a toast appearing marks the end of the attempt.
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun renameCostsHundredCoins() {
        TestSupport.logIn(server, coins = 150)
        val main = launchMain()
        rename(main, "player2")
        // 150 coins minus the 100-coin fee leaves 50, and the row is found under its new name.
        assertEquals(50, (userRow("player2")!!["coins"] as Number).toInt())
        assertEquals("用户名修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("player2", main.findViewById<TextView>(R.id.tvUsername).text.toString())
    }

    @Test
    fun renameRefusedUnderHundredCoinsOrForImproperWords() {
        TestSupport.logIn(server, coins = 99)
        val main = launchMain()
        // With 99 coins the rename dialog never opens; only the toast appears.
        assertNull(userMenu(main, 0))
        assertEquals("金币不足，修改用户名需要100金币", ShadowToast.getTextOfLatestToast())
        // Logging in again makes player2 the current user with 150 coins, while player1's row
        // stays on the server.
        TestSupport.logIn(server, "player2", coins = 150)
        ShadowToast.reset()
        rename(main, "我操")
        assertEquals("修改失败: 用户名包含不当内容，请更换", ShadowToast.getTextOfLatestToast())
        // The improper name created no row, so only the two seeded accounts remain.
        assertEquals(listOf("player1", "player2"), server.all("_User").map { it["username"] }.sortedBy { it.toString() })
        // a name the server refuses as taken: the coins come back and the name stays
        ShadowToast.reset()
        rename(main, "player1")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already taken"))
        TestSupport.idleUntil { AppSession.cachedCoins == 150 } // the refund's save has come back
        assertEquals(150, (userRow("player2")!!["coins"] as Number).toInt())
        assertEquals("player2", LCUser.getCurrentUser().username)
    }

    @Test
    fun logoutFromUserMenu() {
        TestSupport.logIn(server, coins = 500, rankPoints = 40, rankLevel = 2)
        val main = launchMain()
        fetchCoins { } // as the store does
        val fire = server.insert("Skin", mapOf("name" to "火焰", "price" to 50, "isDefault" to false))["objectId"]
        server.insert("UserSkin", mapOf("token" to "token_player1", "selectedSkinId" to fire))
        SkinManager.refreshSkins(main) { } // as a new game does
        // Both caches and the current skin must be filled before logout, or the nulls checked
        // afterwards would prove nothing.
        TestSupport.idleUntil { AppSession.cachedCoins != null && SkinManager.currentSkin != null }
        assertEquals(listOf(500, 40), listOf(AppSession.cachedCoins, RankManager.cachedPoints))
        // Item 1 is logout, which asks for confirmation in a second dialog.
        userMenu(main, 1)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil(1) { false }
        assertNull(LCUser.getCurrentUser())
        assertNull(SkinManager.currentSkin) // the disc goes back to the default skin
        assertNull(main.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).getString("username", null))
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.btnLogin).visibility)
        // the next account gets its own coins and rank, not the cached ones of the last
        TestSupport.logIn(server, "player2", coins = 70)
        var coins: Int? = null
        var rank: Pair<Int, Int>? = null
        fetchCoins { coins = it }
        RankManager.fetchRankInfo(main) { points, level -> rank = points to level }
        TestSupport.idleUntil { coins != null && rank != null }
        // player2 was seeded with only coins, so its rank points and level both read as 0.
        assertEquals(70 to (0 to 0), coins to rank)
    }
}
