/*
 * Runs the game's main menu screen. On creation it builds no layout at all on a device that
 * DeviceSecurity rejects. Otherwise it wires up the menu buttons, shows the logged-in user's name,
 * coins and rank, checks the server session at most once per CHECK_INTERVAL, and fetches the
 * newest app notice with a callback that looks up up to five messages for the user. Login state is
 * read both from LCUser.getCurrentUser() and from a "username" entry in the "UserPrefs"
 * preferences, while shared values live in static holders such as AppSession, RankManager,
 * SkinManager and GameView, which logout clears. The companion functions hold the bodies of the
 * dialog and radio listeners and call back into the activity's private methods. Starting a game
 * plays a one-second animation on a full-screen TransitionView whose listener is this activity,
 * and onTransitionCompleted then launches GameActivity.
 */
package com.dorrovio.yuge

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

class MainActivity : AppCompatActivity(), TransitionListener {

    companion object {
        private const val TAG = "MainActivity"

        /**
         * Shared across all instances: set to true when the start-game transition begins and set
         * back to false in onResume.
         */
        var isTransitionUsed = false

        /**
         * Minimum gap between server session checks in validateCurrentUser: 10 * 60 * 1000 =
         * 600,000 ms, so a check recorded 5 minutes (300,000 ms) ago is not repeated, and
         * MainActivityTask code 0 runs instead.
         */
        private const val CHECK_INTERVAL = 10 * 60 * 1000L
        /**
         * Window after a recorded rank update during which loadUserRankInfo bypasses the rank
         * cache: 10 * 1000 = 10,000 ms. An update stamped 4,000 ms ago takes the direct server
         * query, while one stamped 12,000 ms ago goes through RankManager.fetchRankInfo.
         */
        private const val RANK_UPDATE_COOLDOWN = 10 * 1000L

        // The bodies of the main screen's dialog and radio listeners (MainDialogListener 0,
        // PurchaseListener, ThemeRadioListener, OptionsDialogListener 0)
        @JvmStatic
        fun onUserMenuItemClick(activity: MainActivity, dialog: DialogInterface?, which: Int) {
            // which is the tapped item's index in the options array built by onUserInfoClicked;
            // any index other than 0 or 1 does nothing.
            when (which) {
                0 -> activity.showChangeUsernameDialog()
                1 -> activity.showLogoutConfirmDialog()
            }
        }

        /**
         * Runs when the rename dialog's confirm button is tapped. The input is trimmed first, so a
         * name made only of spaces counts as empty and just shows a toast, with no coins checked
         * or spent.
         */
        fun onChangeUsernameConfirmed(etNewUsername: EditText, activity: MainActivity, dialog: DialogInterface?, which: Int) {
            val newUsername = etNewUsername.text.toString().trim()
            if (newUsername.isNotEmpty()) {
                // The result of updateUsername is handed to UiActionTask on the UI thread,
                // together with the success flag and the optional error message.
                activity.updateUsername(newUsername) { success, message ->
                    activity.runOnUiThread(UiActionTask(activity, success, message))
                }
            } else {
                Toast.makeText(activity, "用户名不能为空", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Applies a theme the moment a radio button is checked, before the settings dialog is
         * confirmed. The four radio ids map to backgroundThemeIndex 0 to 3; an unknown id leaves
         * the index unchanged but still repaints.
         */
        fun onColorThemeChanged(activity: MainActivity, g: RadioGroup?, checkedId: Int) {
            when (checkedId) {
                R.id.rbWhite -> GameView.backgroundThemeIndex = 0
                R.id.rbLightGray -> GameView.backgroundThemeIndex = 1
                R.id.rbIvory -> GameView.backgroundThemeIndex = 2
                R.id.rbLightBlue -> GameView.backgroundThemeIndex = 3
            }
            activity.updateBackgroundColor()
        }

        /**
         * Each switch is saved under its own key in the "game_settings" preferences, which
         * showSettingsDialog reads back with true as the default. Skin rotation is also pushed
         * into GameView at once, and music is either started or a MusicPauser is run on a new
         * thread, matching the music switch.
         */
        fun onSettingsConfirmed(activity: MainActivity, soundSwitch: Switch, bgmSwitch: Switch, skinRotationSwitch: Switch, dialog: DialogInterface?, which: Int) {
            activity.updateBackgroundColor()
            activity.getSharedPreferences("game_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("sound_enabled", soundSwitch.isChecked).apply()
            activity.getSharedPreferences("game_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("bgm_enabled", bgmSwitch.isChecked).apply()
            activity.getSharedPreferences("game_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("skin_rotation", skinRotationSwitch.isChecked).apply()
            GameView.skinRotationEnabled = skinRotationSwitch.isChecked
            AppSession.saveSettings(activity)
            if (bgmSwitch.isChecked) {
                AppSession.startBackgroundMusic(activity)
            } else {
                Thread(MusicPauser()).start()
            }
        }
    }

    /**
     * Every view field stays null when onCreate returns early on a rejected device, which is why
     * onResume and onDestroy reach them through safe calls.
     */
    private var mainLayout: ConstraintLayout? = null
    private var animatedTitle: AnimatedTitleView? = null
    private var btnLogin: Button? = null
    var rankView: RankView? = null
    private var transitionView: TransitionView? = null
    /**
     * True from the start of the game transition until onTransitionCompleted; onStartGameClick
     * ignores taps while it is set.
     */
    private var isTransitioning = false
    private var userInfoLayout: LinearLayout? = null
    private var tvUsername: TextView? = null
    private var tvCoins: TextView? = null

    /**
     * Must run after setContentView, since every field is looked up in the inflated layout.
     * loadSettings comes first so that the theme index used by updateBackgroundColor is the saved
     * one.
     */
    private fun initializeUI() {
        AppSession.loadSettings(this)
        mainLayout = findViewById(R.id.mainLayout)
        animatedTitle = findViewById(R.id.titleTextView)
        btnLogin = findViewById(R.id.btnLogin)
        rankView = findViewById(R.id.mainRankView)
        userInfoLayout = findViewById(R.id.userInfoLayout)
        tvUsername = findViewById(R.id.tvUsername)
        tvCoins = findViewById(R.id.tvCoins)

        tvUsername?.setOnClickListener { onUserInfoClicked() }

        // Runs after the views are found, because it sets the visibility of btnLogin, rankView and
        // userInfoLayout.
        checkLoginStatus()

        btnLogin?.setOnClickListener { onLoginClicked() }

        updateBackgroundColor()
        // Pads the root by the system bar insets so content stays clear of the bars while
        // edge-to-edge drawing is on.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout!!) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // The overlay fills the whole layout and starts out GONE. As the last child added, it
        // draws over the menu once shown, and this activity receives its completion through
        // TransitionListener.
        transitionView = TransitionView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
            setTransitionListener(this@MainActivity)
        }
        mainLayout!!.addView(transitionView)

        findViewById<Button>(R.id.btnStartGame).setOnClickListener {
            onStartGameClick()
        }

        findViewById<Button>(R.id.btnLeaderboard).setOnClickListener {
            onLeaderboardClick()
        }

        findViewById<Button>(R.id.btnSkinStore).setOnClickListener {
            onSkinStoreClick()
        }

        findViewById<Button>(R.id.btnSettings).setOnClickListener {
            onSettingsClick()
        }
    }

    fun onUserInfoClicked() {
        AppSession.playButtonSound(this)

        // Tapping the name does nothing when nobody is logged in.
        if (LCUser.getCurrentUser() != null) {
            // The order of these options must match the indices in onUserMenuItemClick.
            val options = arrayOf("修改用户名", "退出登录")

            AlertDialog.Builder(this).apply {
                setTitle("用户操作")
                setItems(options, MainDialogListener(this@MainActivity, 0))
            }.show()
        }
    }

    private fun showChangeUsernameDialog() {
        // Coins come from the locally held user object, and a user without a "coins" field counts
        // as 0. With 99 coins or no field at all, a toast is shown and the dialog never opens.
        val coins = LCUser.getCurrentUser()?.let { if (it.has("coins")) it.getInt("coins") else 0 } ?: 0
        if (coins < 100) {
            Toast.makeText(this@MainActivity, "金币不足，修改用户名需要100金币", Toast.LENGTH_SHORT).show()
            return
        }

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_username, null)
        val etNewUsername = dialogView.findViewById<EditText>(R.id.etNewUsername)
        val currentUsername = LCUser.getCurrentUser()?.username
        // The field starts with the current name; confirming it unchanged reaches updateUsername,
        // which reports success without charging.
        etNewUsername.setText(currentUsername)

        AlertDialog.Builder(this).apply {
            setTitle("修改用户名")
            setMessage("修改用户名将消耗100金币")
            setView(dialogView)
            setPositiveButton("确定", PurchaseListener(etNewUsername, this@MainActivity, 3))
            setNegativeButton("取消", null)
        }.show()
    }

    /**
     * The checks run in order, and each ends in exactly one callback call. No user gives false
     * with a message; an unchanged name gives true with no message and no server call; a name
     * flagged by containsProfanity gives false. Only after all three pass does the coin check and
     * rename start.
     */
    private fun updateUsername(newUsername: String, callback: (Boolean, String?) -> Unit) {
        val currentUser = LCUser.getCurrentUser()
        if (currentUser == null) {
            callback(false, "用户未登录")
            return
        }

        if (currentUser.username == newUsername) {
            callback(true, null)
            return
        }

        if (AppSession.containsProfanity(newUsername)) {
            callback(false, "用户名包含不当内容，请更换")
            return
        }

        // The rename only goes ahead once the user is known to have the 100 coins it costs
        fetchCoins(CoinDeductLambda(100, UsernameUpdateLambda(callback, currentUser, newUsername, this)))
    }

    /**
     * AppSession.cachedToken, the cached coins, the cached rank and the skin in use are cleared before
     * logOut so that getUserToken, fetchCoins, RankManager and the game's disc cannot hand the previous
     * user's values to the next one.
     */
    fun logoutUser() {
        AppSession.cachedToken = null
        AppSession.cachedCoins = null
        RankManager.cachedPoints = null
        RankManager.cachedLevel = null
        SkinManager.currentSkin = null
        LCUser.logOut()

        // Removing the stored name makes checkLoginStatus show the logged-out state on the next
        // launch or resume.
        val prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE)
        prefs.edit().remove("username").apply()

        updateLoginUI(false)

        Toast.makeText(this@MainActivity, "已退出登录", Toast.LENGTH_SHORT).show()
    }

    /**
     * Decides from the "username" entry in "UserPrefs" rather than from LCUser. A stored name
     * hides the login button with INVISIBLE, which keeps its place in the layout, and then loads
     * rank and user info. No stored name hides rank and user info with GONE.
     */
    private fun checkLoginStatus() {
        val prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE)
        val username = prefs.getString("username", "")

        if (!username.isNullOrEmpty()) {
            btnLogin?.visibility = View.INVISIBLE
            loadUserRankInfo()
            updateUserInfo()
        } else {
            btnLogin?.visibility = View.VISIBLE
            rankView?.visibility = View.GONE
            userInfoLayout?.visibility = View.GONE
        }
    }

    /**
     * The logged-out branch matches checkLoginStatus, but the logged-in branch leaves rankView's
     * visibility as it is.
     */
    internal fun updateLoginUI(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            btnLogin?.visibility = View.INVISIBLE
            userInfoLayout?.visibility = View.VISIBLE
            updateUserInfo()
        } else {
            btnLogin?.visibility = View.VISIBLE
            userInfoLayout?.visibility = View.GONE
            rankView?.visibility = View.GONE
        }
    }

    fun onLoginClicked() {
        AppSession.playButtonSound(this)
        navigateToLogin()
    }

    /**
     * overridePendingTransition(0, 0) switches off the activity change animation; the other screen
     * launches in this class do the same.
     */
    fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    // Returns the cached session token, caching the current user's token when none is cached yet
    private fun getUserToken(): String? {
        val cachedToken = AppSession.cachedToken
        // An empty cached string counts as no cache. An empty or null token from the user object
        // is returned but never cached, so the user object is read again on the next call.
        if (!cachedToken.isNullOrEmpty()) {
            return cachedToken
        }
        val token = LCUser.getCurrentUser()?.getString("token")
        if (!token.isNullOrEmpty()) {
            AppSession.cachedToken = token
        }
        return token
    }

    /**
     * Chooses a path by how recently "last_rank_update_time" was written. Within
     * RANK_UPDATE_COOLDOWN the cache is dropped and the server is queried; otherwise
     * RankManager.fetchRankInfo is used. A missing key reads as 0, which always leads to the
     * RankManager path.
     */
    internal fun loadUserRankInfo() {
        if (LCUser.getCurrentUser() != null) {
            val prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE)
            val lastUpdateTime = prefs.getLong("last_rank_update_time", 0)
            val currentTime = System.currentTimeMillis()

            if (currentTime - lastUpdateTime < RANK_UPDATE_COOLDOWN) {
                // A rank update was just recorded: drop the cache and query the server directly
                val callback: (Int, Int) -> Unit = { points, level ->
                    runOnUiThread(RankViewTask(this, points, level, 0))
                    getSharedPreferences("UserPrefs", MODE_PRIVATE).edit().remove("last_rank_update_time").apply()
                }
                // Clearing level, points and cacheTimeMillis drops RankManager's pre-update
                // values. The callback above removes the timestamp after posting the result, so
                // the next call goes through RankManager.fetchRankInfo again.
                RankManager.cachedLevel = null
                RankManager.cachedPoints = null
                RankManager.cacheTimeMillis = 0L
                val currentUser = LCUser.getCurrentUser()
                // With no user or no token, the callback is fed 0 points and level 0 and still
                // removes the timestamp.
                if (currentUser == null) {
                    callback(0, 0)
                } else {
                    val token = getUserToken()
                    if (!token.isNullOrEmpty()) {
                        // Looks up the "_User" record whose "token" field equals this user's
                        // token. The query runs on the io scheduler, and SaveResultObserver
                        // receives the result on the main thread.
                        val query = LCQuery<LCObject>("_User")
                        query.whereEqualTo("token", token)
                        query.findInBackground().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SaveResultObserver(token, callback, currentUser))
                    } else {
                        callback(0, 0)
                    }
                }
            } else {
                RankManager.fetchRankInfo(this) { points, level ->
                    runOnUiThread(RankViewTask(this, points, level, 1))
                }
            }
        } else {
            rankView?.visibility = View.GONE
        }
    }

    /**
     * Shows only what the locally held user object holds, with no server fetch; a missing "coins"
     * field shows as 0.
     */
    internal fun updateUserInfo() {
        if (LCUser.getCurrentUser() != null) {
            userInfoLayout?.visibility = View.VISIBLE
            tvUsername?.text = LCUser.getCurrentUser()?.username ?: "未登录"
            val coins = LCUser.getCurrentUser()?.let { if (it.has("coins")) it.getInt("coins") else 0 } ?: 0
            tvCoins?.text = coins.toString()
        } else {
            userInfoLayout?.visibility = View.GONE
        }
    }

    /**
     * Also switches off the closing animation whenever this screen finishes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The check runs before setContentView. On a rejected device no layout is set and no field
        // is assigned, and the only way out of the non-cancelable dialog is its button, which
        // finishes the activity.
        if (!DeviceSecurity.isDeviceSafe(this@MainActivity)) {
            AlertDialog.Builder(this).apply {
                setTitle("安全警告")
                setMessage("检测到不安全的运行环境，游戏无法继续。请在正常环境中运行游戏。")
                setPositiveButton("确定") { _, _ -> finish() }
                setCancelable(false)
                show()
            }
            return
        }

        // The full-screen flag and edge-to-edge drawing are set before the content view is
        // inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        enableEdgeToEdge()
        setContentView(R.layout.activity_main)

        initializeUI()

        // Runs after initializeUI because the paths it posts, such as updateLoginUI(false), act on
        // views looked up there.
        validateCurrentUser()

        // Runs once the app notice has been handled: looks up messages addressed to this user's token
        val onUserMessageLoaded: () -> Unit = {
            if (LCUser.getCurrentUser() != null) {
                val onComplete: (Boolean) -> Unit = {}
                val token = getUserToken()
                if (!token.isNullOrEmpty()) {
                    getSharedPreferences("UserMessagePrefs", MODE_PRIVATE).getLong("last_check_time", 0L)
                    val readToken = getUserToken()
                    // Read message ids are kept per token under "read_message_ids_<token>" in
                    // "UserMessagePrefs" and are passed to UnreadMessageObserver along with the
                    // query results.
                    val readMessageIds: Set<String> = if (readToken == null) {
                        emptySet()
                    } else {
                        getSharedPreferences("UserMessagePrefs", MODE_PRIVATE)
                            .getStringSet("read_message_ids_$readToken", emptySet()) ?: emptySet()
                    }
                    val now = Date()
                    // The two queries share the enabled and targetUserTokens conditions. One takes
                    // messages whose expireDate is still in the future, the other takes those with
                    // no expireDate at all, so expired messages are left out.
                    val expiringQuery = LCQuery<LCObject>("UserMessage")
                    expiringQuery.whereGreaterThan("expireDate", now)
                    expiringQuery.whereEqualTo("enabled", true)
                    expiringQuery.whereContains("targetUserTokens", token)
                    val permanentQuery = LCQuery<LCObject>("UserMessage")
                    permanentQuery.whereDoesNotExist("expireDate")
                    permanentQuery.whereEqualTo("enabled", true)
                    permanentQuery.whereContains("targetUserTokens", token)
                    // The OR of both queries is sorted newest first and cut to 5 results.
                    // onComplete is a no-op, so neither branch reports anything further.
                    val messageQuery = LCQuery.or(listOf(expiringQuery, permanentQuery))
                    messageQuery.orderByDescending("createdAt")
                    messageQuery.limit(5)
                    messageQuery.findInBackground()
                        .subscribe(UnreadMessageObserver(this@MainActivity, onComplete, readMessageIds, token))
                } else {
                    onComplete(false)
                }
            }
        }

        // Fetches only the newest AppNotice; SaveResultObserver receives this activity and the
        // message lookup defined above.
        val query = LCQuery<LCObject>("AppNotice")
        query.orderByDescending("createdAt")
        query.limit(1)
        query.findInBackground().subscribe(SaveResultObserver(this, onUserMessageLoaded, 0))
    }

    /**
     * Makes no network call when a check was recorded within CHECK_INTERVAL. Otherwise it calls
     * verifySession and stores the check time after any reply, valid or not. An invalid session
     * goes on to validateSessionOrLogout only while the network is still up.
     */
    private fun validateCurrentUser() {
        if (LCUser.getCurrentUser() != null) {
            // userId is read before any logout so that the warning in handleUserValidation can
            // still name the user.
            val userId = LCUser.getCurrentUser()?.objectId
            val prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE)
            val lastCheckTime = prefs.getLong("main_last_validation_time", 0)
            val currentTime = System.currentTimeMillis()

            if (currentTime - lastCheckTime < CHECK_INTERVAL) {
                // The code passed to MainActivityTask marks which path ran: 0 within the interval,
                // 1 no network, 3 network lost after an invalid session, and 5 valid session. Code
                // 2 comes from handleUserValidation for a rejected user.
                runOnUiThread(MainActivityTask(this@MainActivity, 0))
            } else {
                if (!isNetworkAvailable()) {
                    runOnUiThread(MainActivityTask(this@MainActivity, 1))
                } else {
                    verifySession(this@MainActivity) { isSessionValid ->
                        getSharedPreferences("UserPrefs", MODE_PRIVATE).edit()
                            .putLong("main_last_validation_time", currentTime).apply()
                        if (!isSessionValid) {
                            if (!isNetworkAvailable()) {
                                runOnUiThread(MainActivityTask(this@MainActivity, 3))
                            } else {
                                validateSessionOrLogout(this@MainActivity) { isValid ->
                                    handleUserValidation(isValid, userId)
                                }
                            }
                        } else {
                            runOnUiThread(MainActivityTask(this@MainActivity, 5))
                        }
                    }
                }
            }
        } else {
            updateLoginUI(false)
        }
    }

    /**
     * True only when the active network reports a Wi-Fi, cellular or Ethernet transport. No active
     * network gives null capabilities, and so false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                )
    }

    /**
     * A rejected user has cachedToken cleared, is logged out and has the stored username removed,
     * then MainActivityTask code 2 is posted to the UI thread. A valid user gets code 5, the same
     * as a fresh valid session.
     */
    internal fun handleUserValidation(isValid: Boolean, userId: String?) {
        if (!isValid) {
            Log.w(TAG, "User with ID $userId is not valid on server, redirecting to login")
            AppSession.cachedToken = null
            LCUser.logOut()
            getSharedPreferences("UserPrefs", MODE_PRIVATE).edit().remove("username").apply()
            runOnUiThread(MainActivityTask(this@MainActivity, 2))
        } else {
            runOnUiThread(MainActivityTask(this@MainActivity, 5))
        }
    }

    /**
     * Shows a long toast that the account was cancelled, switches the menu to the logged-out state
     * and opens LoginActivity.
     */
    internal fun onAccountCancelled() {
        Toast.makeText(this@MainActivity, "您的账号已被注销，请重新登录", Toast.LENGTH_LONG).show()
        updateLoginUI(false)
        startActivity(Intent(this@MainActivity, LoginActivity::class.java))
    }

    /**
     * Taps during a running transition are ignored; onTransitionCompleted resets the flag.
     */
    fun onStartGameClick() {
        if (!isTransitioning) {
            startTransitionAnimation()
        }
    }

    fun onLeaderboardClick() {
        AppSession.playButtonSound(this)

        // The leaderboard, the skin store and feedback all need a logged-in LCUser; without one
        // the user gets a toast and the login prompt.
        if (LCUser.getCurrentUser() != null) {
            val intent = Intent(this@MainActivity, LeaderboardActivity::class.java)
            startActivity(intent)

            overridePendingTransition(0, 0)

        } else {
            Toast.makeText(this@MainActivity, "请先登录后再查看排行榜", Toast.LENGTH_SHORT).show()
            showLoginDialog()
        }
    }

    fun onSkinStoreClick() {
        AppSession.playButtonSound(this)

        if (LCUser.getCurrentUser() != null) {
            val intent = Intent(this@MainActivity, SkinStoreActivity::class.java)
            startActivity(intent)

            overridePendingTransition(0, 0)
        } else {
            Toast.makeText(this@MainActivity, "请先登录后再进入皮肤商店", Toast.LENGTH_SHORT).show()
            showLoginDialog()
        }
    }

    fun onSettingsClick() {
        AppSession.playButtonSound(this)
        showSettingsDialog()
    }

    private fun showLoginDialog() {
        AlertDialog.Builder(this).apply {
            setTitle("登录提示")
            setMessage("该功能需要登录后才能使用，是否现在登录？")
            setPositiveButton("登录") { _, _ -> navigateToLogin() }
            setNegativeButton("取消") { _, _ -> }
        }.show()
    }

    private fun showLogoutConfirmDialog() {
        AlertDialog.Builder(this).apply {
            setTitle("退出登录")
            setMessage("确定要退出登录吗？")
            setPositiveButton("确定") { _, _ -> logoutUser() }
            setNegativeButton("取消", null)
        }.show()
    }

    /**
     * Controls are set from the current state before any listener is attached, so pre-checking a
     * radio button here does not fire onColorThemeChanged.
     */
    private fun showSettingsDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_settings, null)

        val colorGroup = dialogView.findViewById<RadioGroup>(R.id.colorGroup)
        when (GameView.backgroundThemeIndex) {
            0 -> dialogView.findViewById<RadioButton>(R.id.rbWhite).isChecked = true
            1 -> dialogView.findViewById<RadioButton>(R.id.rbLightGray).isChecked = true
            2 -> dialogView.findViewById<RadioButton>(R.id.rbIvory).isChecked = true
            3 -> dialogView.findViewById<RadioButton>(R.id.rbLightBlue).isChecked = true
        }

        val shootModeGroup = dialogView.findViewById<RadioGroup>(R.id.shootModeGroup)
        when (GameView.touchMode) {
            0 -> dialogView.findViewById<RadioButton>(R.id.rbFullScreen).isChecked = true
            1 -> dialogView.findViewById<RadioButton>(R.id.rbHalfScreen).isChecked = true
        }

        val soundSwitch = dialogView.findViewById<Switch>(R.id.soundSwitch)
        // Each switch defaults to on when its key has never been saved, the same default onResume
        // uses for music.
        soundSwitch.isChecked = getSharedPreferences("game_settings", MODE_PRIVATE).getBoolean("sound_enabled", true)

        val bgmSwitch = dialogView.findViewById<Switch>(R.id.bgmSwitch)
        bgmSwitch.isChecked = getSharedPreferences("game_settings", MODE_PRIVATE).getBoolean("bgm_enabled", true)

        val skinRotationSwitch = dialogView.findViewById<Switch>(R.id.skinRotationSwitch)
        skinRotationSwitch.isChecked = getSharedPreferences("game_settings", MODE_PRIVATE).getBoolean("skin_rotation", true)

        // create() is used instead of show() so the feedback button's listener can refer to this
        // dialog before it is shown.
        val dialog = AlertDialog.Builder(this).apply {
            setTitle("设置")
            setView(dialogView)
            setPositiveButton("确定", OptionsDialogListener(this@MainActivity, soundSwitch, bgmSwitch, skinRotationSwitch, 0))
        }.create()

        val btnFeedback = dialogView.findViewById<Button>(R.id.btnFeedback)
        btnFeedback.setOnClickListener {
            onFeedbackClick(dialog)
        }

        // The switches are saved only by the confirm button's OptionsDialogListener. Closing the
        // dialog any other way, including through the feedback button, leaves their saved values
        // unchanged.
        colorGroup.setOnCheckedChangeListener(ThemeRadioListener(this, 1))

        shootModeGroup.setOnCheckedChangeListener(RadioCheckListener(1))

        dialog.show()
    }

    /**
     * The settings dialog is dismissed on both paths, so its confirm listener does not run and
     * switch changes are not saved.
     */
    fun onFeedbackClick(settingsDialog: AlertDialog) {
        AppSession.playButtonSound(this@MainActivity)

        if (LCUser.getCurrentUser() != null) {
            settingsDialog.dismiss()

            val intent = Intent(this@MainActivity, FeedbackActivity::class.java)
            startActivity(intent)

            overridePendingTransition(0, 0)

        } else {
            Toast.makeText(this@MainActivity, "请先登录后再提交反馈", Toast.LENGTH_SHORT).show()
            settingsDialog.dismiss()
            showLoginDialog()
        }
    }

    private fun startTransitionAnimation() {
        isTransitioning = true
        isTransitionUsed = true

        val view = transitionView!!
        view.visibility = View.VISIBLE
        // Keeps the user info row above the overlay that has just become visible.
        userInfoLayout?.bringToFront()

        Intent(this@MainActivity, GameActivity::class.java).apply {
            putExtra("USE_TRANSITION", true)
        }

        val rootView = mainLayout!!
        // animating is set before start(), so a second call during the animation does nothing.
        // onStartGameClick also guards on isTransitioning.
        if (!view.animating) {
            val soundEnabled = view.context.getSharedPreferences("game_settings", MODE_PRIVATE)
                .getBoolean("sound_enabled", true)
            // The break sound plays only when the view's SoundPool has loaded it and the
            // "sound_enabled" setting is on, which it is by default.
            if (view.isSoundLoaded && soundEnabled) {
                view.soundPool.play(view.breakSoundId, 1.0f, 1.0f, 1, 0, 1.0f)
            }
            view.animating = true
            val state = view.particleSystem
            // Particles from any earlier run are cleared before scatterViews is given the root
            // layout, and the timestamp marks the start of this run.
            state.items.clear()
            view.scatterViews(rootView)
            state.timestamp = System.currentTimeMillis()
            // Over 1,000 ms the animator drives fadeAlpha from 0 to 1 along an
            // accelerate-decelerate curve and redraws the view each frame. At the end it calls
            // onTransitionFinished on the view.
            val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
            animator.duration = 1000L
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.addUpdateListener { animation ->
                view.fadeAlpha = animation.animatedValue as Float
                view.invalidate()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.onTransitionFinished()
                }
            })
            animator.start()
        }
    }

    /**
     * TransitionListener callback: launches GameActivity with USE_TRANSITION set to true and no
     * window animation, then lets the start button work again.
     */
    override fun onTransitionCompleted() {
        Intent(this@MainActivity, GameActivity::class.java).apply {
            putExtra("USE_TRANSITION", true)
            startActivity(this)
        }
        overridePendingTransition(0, 0)
        isTransitioning = false
    }

    /**
     * transitionView is null when onCreate stopped at the device check, hence the safe call. The
     * music player shared through GameView is stopped if playing, released and cleared, so a later
     * onResume finds no player and starts music again when it is enabled.
     */
    override fun onDestroy() {
        super.onDestroy()
        transitionView?.let { it.soundPool.release() }
        GameView.bgmPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            release()
        }
        GameView.bgmPlayer = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // mainLayout is set only when onCreate got past the device check, so on a rejected device
        // the whole refresh is skipped.
        mainLayout?.let {
            updateBackgroundColor()
            isTransitionUsed = false
            transitionView?.apply {
                visibility = View.GONE
                isTransitioning = false
            }
            // Makes the title and the four menu buttons visible again on return from another
            // screen.
            animatedTitle?.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnStartGame)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnLeaderboard)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnSkinStore)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnSettings)?.visibility = View.VISIBLE

            val prefs = getSharedPreferences("game_settings", MODE_PRIVATE)
            if (prefs.getBoolean("bgm_enabled", true)) {
                var isBgmPlaying = false
                // MediaPlayer.isPlaying can throw on a player in an invalid state. The catch
                // leaves isBgmPlaying false, so music is restarted in that case too.
                try {
                    val player = GameView.bgmPlayer
                    isBgmPlaying = player != null && player.isPlaying
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!isBgmPlaying) {
                    AppSession.startBackgroundMusic(this@MainActivity)
                }
            }

            // When a username is stored, checkLoginStatus already calls loadUserRankInfo and
            // updateUserInfo, so on that path both run twice.
            checkLoginStatus()
            loadUserRankInfo()
            updateUserInfo()
        }
    }

    /**
     * Looks up the color for the current theme index through AppSession and paints the root
     * layout; it does nothing before the layout is set.
     */
    private fun updateBackgroundColor() {
        val colorRes = AppSession.getBackgroundColor(GameView.backgroundThemeIndex)
        mainLayout?.setBackgroundColor(colorRes)
    }

}
