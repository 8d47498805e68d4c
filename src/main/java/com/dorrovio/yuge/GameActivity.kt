/*
 * Hosts the game screen and wires GameView to itself for game-over, talent choice and settings
 * events. onCreate first checks the device and stops with a blocking warning if the check fails.
 * Otherwise it goes full screen, loads settings and posts a start task to the view. The public
 * paused flag is set by every dialog and by onPause, and onResume clears it after a redraw. Dialog
 * button results go to separate listener classes, each given this activity.
 */
package com.dorrovio.yuge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import callbacks.SwitchCallback
import cn.leancloud.LCUser

class GameActivity : AppCompatActivity(), TalentSelectionListener, SettingsButtonListener {
    lateinit var gameView: GameView
    /**
     * onResume clears this only after gameView exists.
     */
    var paused = false
    private var pendingCount: Int = 0
    var talentDialog: AlertDialog? = null

    /**
     * 显示天赋选择
     */
    override fun showTalentChoices(talents: List<Talent>, isAll: Boolean) {
        // No choice is offered once the game has ended, and the game is left unpaused.
        if (gameView.isGameOver) {
            return
        }
        // The game waits while the talent dialog is open.
        paused = true

        // runOnUiThread runs the task at once on the main thread and posts it otherwise, so the
        // view may call this from any thread.
        runOnUiThread(UiActionTask(this, talents, isAll))
    }
    
    override fun finish() {
        super.finish()
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0, 0)
    }
    /**
     * 实现返回键功能：当用户在游戏中按下返回键时，弹出确认对话框
     */
    override fun onBackPressed() {
        // 创建退出确认对话框
        val builder = AlertDialog.Builder(this)
        builder.setTitle("确认退出")
        builder.setMessage("确定要退出游戏吗？当前进度将丢失。")
        builder.setPositiveButton("确定", DialogFinishClickListener(this, 0))
        builder.setNegativeButton("取消", GameDialogListener(0))
        // super.onBackPressed is not called, so pressing back only opens this dialog and the
        // activity stays open until a button listener acts.
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Security Check
        if (!DeviceSecurity.isDeviceSafe(this)) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("安全警告")
            builder.setMessage("检测到不安全的运行环境，游戏无法继续。请在正常环境中运行游戏。")
            builder.setPositiveButton("确定", DialogFinishClickListener(this, 1))
            // The warning can't be dismissed by back or an outside tap, so its button listener is
            // the only way out.
            builder.setCancelable(false)
            builder.show()
            // Returning here skips all setup and leaves gameView uninitialized, which onResume
            // checks for.
            return
        }

        // 设置全屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // 设置内容视图
        setContentView(LayoutIds.activity_game)

        gameView = findViewById(ViewIds.gameView)
        AppSession.loadSettings(this)

        // 预先获取最新段位信息
        if (LCUser.getCurrentUser() != null) {
            // Runs only when a user is logged in.
            RankManager.fetchRankInfo(this, NoOpIntPairLambda)
        }

        gameView.setOnGameOverListener(SwitchCallback(24, this))
        gameView.setTalentSelectionListener(this)
        gameView.setSettingsButtonListener(this)

        val useTransition = intent.getBooleanExtra("USE_TRANSITION", false)
        // post queues the start task on the view's message queue, so it runs after onCreate
        // returns.
        gameView.post(ActivityUiRunnable(this, useTransition, 0))
    }

    /**
     * 游戏内设置：暂停游戏，确定后应用并保存，取消后继续
     */
    override fun onSettingsClick() {
        paused = true
        val dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_settings, null)

        // A value outside 0 to 3 leaves every theme button unchecked, and the same holds for
        // touchMode values other than 0 and 1.
        when (GameView.backgroundThemeIndex) {
            0 -> dialogView.findViewById<RadioButton>(ViewIds.rbWhite).isChecked = true
            1 -> dialogView.findViewById<RadioButton>(ViewIds.rbLightGray).isChecked = true
            2 -> dialogView.findViewById<RadioButton>(ViewIds.rbIvory).isChecked = true
            3 -> dialogView.findViewById<RadioButton>(ViewIds.rbLightBlue).isChecked = true
        }
        when (GameView.touchMode) {
            0 -> dialogView.findViewById<RadioButton>(ViewIds.rbFullScreen).isChecked = true
            1 -> dialogView.findViewById<RadioButton>(ViewIds.rbHalfScreen).isChecked = true
        }

        val prefs = getSharedPreferences("game_settings", MODE_PRIVATE)
        val soundSwitch = dialogView.findViewById<Switch>(ViewIds.soundSwitch)
        // Missing keys default to true, the same default BackgroundMusicTask uses for bgm_enabled.
        soundSwitch.isChecked = prefs.getBoolean("sound_enabled", true)
        val bgmSwitch = dialogView.findViewById<Switch>(ViewIds.bgmSwitch)
        bgmSwitch.isChecked = prefs.getBoolean("bgm_enabled", true)
        val skinRotationSwitch = dialogView.findViewById<Switch>(ViewIds.skinRotationSwitch)
        // These two toggles show static GameView state, not preferences.
        skinRotationSwitch.isChecked = GameView.skinRotationEnabled
        val autoTalentPopupSwitch = dialogView.findViewById<Switch>(ViewIds.autoTalentPopupSwitch)
        autoTalentPopupSwitch.isChecked = GameView.autoTalentPopupEnabled

        // Attached after the saved choices are checked, so restoring them does not fire.
        dialogView.findViewById<RadioGroup>(ViewIds.colorGroup).setOnCheckedChangeListener(ThemeRadioListener(this, 0))
        dialogView.findViewById<RadioGroup>(ViewIds.shootModeGroup).setOnCheckedChangeListener(RadioCheckListener(0))

        val dialog = AlertDialog.Builder(this)
            .setTitle("设置")
            .setView(dialogView)
            .setPositiveButton("确定", SettingsOrSkinEditConfirmListener(this, soundSwitch, bgmSwitch, skinRotationSwitch, autoTalentPopupSwitch, 0))
            .setOnCancelListener(GameCancelListener(this))
            .create()
        // Attached after create() because the listener needs the dialog object itself.
        dialogView.findViewById<Button>(ViewIds.btnFeedback).setOnClickListener(DialogClickListener(this, dialog, 3))
        dialog.show()
    }

    override fun onPause() {
        super.onPause()
        // Any interruption marks the game as paused, so onResume knows to redraw.
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // The redraw happens only on return from a pause, not on the first resume after onCreate,
        // and not behind the unsafe-device warning, where gameView is never set up.
        if (paused && this::gameView.isInitialized) {
            gameView.invalidate()
            paused = false
        }
    }

}
