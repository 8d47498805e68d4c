/*
 * Shows either a score leaderboard or a rank leaderboard in a RecyclerView, chosen by boardType,
 * with two tab buttons to switch between them. onCreate builds the UI, highlights the current tab
 * and shows the progress bar, then starts session verification with a callback given this
 * activity. loadLeaderboard saves a record to the cloud class for the chosen board in the
 * background. It observes the save on the main thread and passes the result through CloudObserver
 * to a callback chain built for that board.
 */
package com.dorrovio.yuge

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LeaderboardActivity : AppCompatActivity() {

    internal val TAG = "LeaderboardActivity"
    internal lateinit var recyclerView: RecyclerView
    private lateinit var btnBack: Button
    private lateinit var btnScoreLeaderboard: Button
    private lateinit var btnRankLeaderboard: Button
    internal lateinit var userRankView: TextView
    internal lateinit var progressBar: ProgressBar

    // 排行榜类型：0 - 分数排行榜, 1 - 段位排行榜
    internal var boardType: Int = DEFAULT_TAB

    /**
     * Keyed by username. As a LinkedHashMap it iterates in insertion order, and a repeated
     * username replaces the earlier level.
     */
    internal val rankLevelsByUsername = LinkedHashMap<String, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 全屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // 加载布局
        setContentView(LayoutIds.activity_leaderboard)

        // 初始化UI组件
        recyclerView = findViewById(ViewIds.recyclerViewLeaderboard)
        btnBack = findViewById(ViewIds.btnBack)
        btnScoreLeaderboard = findViewById(ViewIds.btnScoreLeaderboard)
        btnRankLeaderboard = findViewById(ViewIds.btnRankLeaderboard)
        userRankView = findViewById(ViewIds.tvUserRank)
        progressBar = findViewById(ViewIds.progressBar)

        // 设置返回按钮点击事件
        btnBack.setOnClickListener(LeaderboardTabClickListener(this, 0))

        // 设置切换按钮点击事件
        btnScoreLeaderboard.setOnClickListener(LeaderboardTabClickListener(this, 1))

        btnRankLeaderboard.setOnClickListener(LeaderboardTabClickListener(this, 2))

        // 设置RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)

        // 更新标签页样式
        updateTabs()

        // 显示加载进度
        progressBar.visibility = View.VISIBLE

        // 首先验证会话
        verifySession(this,  LeaderboardUploadLambda(this))
    }

    /**
     * Every activity started from here opens with no transition.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(0, 0)
    }
    
    /**
     * 更新标签页样式，突出显示当前选中的标签
     */
    fun updateTabs() {
        // Any boardType other than BOARD_TYPE_SCORE highlights the rank tab, the same as the else
        // branch in loadLeaderboard.
        if (boardType == BOARD_TYPE_SCORE) {
            btnScoreLeaderboard.setBackgroundColor(Color.parseColor("#4CAF50")) // 绿色背景
            btnScoreLeaderboard.setTextColor(Color.WHITE) // 白色文字
            btnRankLeaderboard.setBackgroundColor(Color.LTGRAY) // 灰色背景
            btnRankLeaderboard.setTextColor(Color.BLACK) // 黑色文字
        } else {
            btnRankLeaderboard.setBackgroundColor(Color.parseColor("#4CAF50")) // 绿色背景
            btnRankLeaderboard.setTextColor(Color.WHITE) // 白色文字
            btnScoreLeaderboard.setBackgroundColor(Color.LTGRAY) // 灰色背景
            btnScoreLeaderboard.setTextColor(Color.BLACK) // 黑色文字
        }
    }

    /**
     * 加载排行榜数据
     */
    fun loadLeaderboard() {
        // Only shows the bar and hides the list; showing the list again is left to the callbacks.
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        if (boardType == BOARD_TYPE_SCORE) {
            // 加载分数排行榜
            val currentUserId = cn.leancloud.LCUser.getCurrentUser()?.username
            // The display callback, which knows the current user, is wrapped in TopScoresLambda,
            // and the wrapper is what CloudObserver receives.
            val saveCallback = TopScoresLambda(LeaderboardDataLambda(this, currentUserId))
            // 保存一条测试记录，结果交给回调处理
            val leaderboardObject = LCObject("Leaderboard")
            leaderboardObject.put("username", "test_user")
            leaderboardObject.put("score", 0)
            leaderboardObject.put("token", "test_token")
            // The save runs on the io scheduler and the observer is called on the main thread, so
            // the callbacks may touch views.
            leaderboardObject.saveInBackground()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CloudObserver(0, saveCallback))
        } else {
            // 加载段位排行榜
            val saveCallback = RankLeaderboardLoader(this, LeaderboardDataCallback(this))
            // 保存一条测试记录，结果交给回调处理
            val rankObject = LCObject("RankLeaderboard")
            // Same pattern as the score branch, with rank fields and CloudObserver mode 1.
            rankObject.put("username", "test_user")
            rankObject.put("rankPoints", 0)
            rankObject.put("rankLevel", 0)
            rankObject.put("token", "test_token")
            rankObject.saveInBackground()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CloudObserver(1, saveCallback))
        }
    }

    override fun finish() {
        super.finish()
        // 不使用过渡动画
        overridePendingTransition(0, 0)
    }

    /**
     * DEFAULT_TAB is the starting boardType, so the score board opens first.
     */
    companion object {
        internal const val BOARD_TYPE_SCORE = 0
        const val DEFAULT_TAB = BOARD_TYPE_SCORE
    }
}
