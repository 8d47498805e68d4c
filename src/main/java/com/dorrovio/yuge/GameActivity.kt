package com.dorrovio.yuge

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import callbacks.SwitchCallback
import cn.leancloud.LCUser

class GameActivity : AppCompatActivity(), Tag, Extension {
    private lateinit var gameView: GameView
    private var paused = false
    private var pendingCount: Int = 0
    private var settingsDialog: f.h_2? = null

    /**
     * 显示天赋选择
     */
    fun showTalentChoices(talents: List<Talent>, isAll: Boolean) {
        // Once the game is over, choices are ignored.
        if (gameView.isGameOver) {
            return
        }

        // runOnUiThread runs the task at once when already on the UI thread, and queues it
        // otherwise.
        runOnUiThread(UiActionTask(this, talents, isAll))
    }
    
    override fun finish() {
        super.finish()
        // Passing 0, 0 right after finish suppresses the exit animation.
        overridePendingTransition(0, 0)
    }
    /**
     * 实现返回键功能：当用户在游戏中按下返回键时，弹出确认对话框
     */
    override fun onBackPressed() {
        // 创建退出确认对话框
        val builder = B.z_2(this)
        val params = builder.b as f.d_2
        params.d = "确认退出"
        params.f = "确定要退出游戏吗？当前进度将丢失。"
        builder.e("确定", DialogFinishClickListener(this, 0))
        builder.d("取消", GameDialogListener(0))
        builder.f()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Security Check
        if (!DeviceSecurity.isDeviceSafe(this)) {
            // onCreate returns after showing this dialog, so gameView is never set up in this case
            // and nothing below runs.
            val builder = B.z_2(this)
            val params = builder.b as f.d_2
            params.d = "安全警告"
            params.f = "检测到不安全的运行环境，游戏无法继续。请在正常环境中运行游戏。"
            builder.e("确定", DialogFinishClickListener(this, 1))
            params.k = false
            builder.f()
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
        GameUtils.loadSettings(this)

        // 预先获取最新段位信息
        if (LCUser.getCurrentUser() != null) {
            // Rank info is fetched only for a logged-in user. The empty callback discards the
            // result.
            RankManager.fetchRankInfo(this) { _, _ -> }
        }

        gameView.setOnGameOverListener(SwitchCallback(24, this))
        gameView.setTalentSelectionListener(this)
        gameView.setSettingsButtonListener(this)

        val useTransition = intent.getBooleanExtra("USE_TRANSITION", false)
        // Posting to gameView queues the start on the view's message queue instead of running it
        // inside onCreate.
        gameView.post(ActivityUiRunnable(this, useTransition, 0))
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // The redraw happens only on return from a pause, not on the first resume after onCreate.
        if (paused) {
            gameView.invalidate()
            paused = false
        }
    }

}
