/*
 * Turns rank points into a level and a display name, and fetches the current user's points and
 * level with a 30-second cache. fetchRankInfo answers from the cache when both values are set and
 * fresh. Otherwise it looks up the user by token through SaveResultObserver variant 4, which
 * refreshes cachedPoints, cachedLevel and cacheTimeMillis. getLevelForPoints needs rankThresholds
 * in rising order. For example, 45 points gives index 2, the last threshold not above 45, which
 * getRankName shows as 黄金; negative points give level 0.
 */
package com.dorrovio.yuge

import android.content.Context
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 段位管理：段位门槛、段位名称和带缓存的段位信息查询
 */
object RankManager {
    // 青铜、白银、黄金、铂金、钻石、王者 各段位的最低积分。The code gives no values: these are plain
    // rising placeholders, starting at 0 where every new user begins.
    val rankThresholds = listOf(0, 10, 30, 60, 100, 200)

    /**
     * Indexed by level and kept the same length as rankThresholds, so every level from
     * getLevelForPoints has a name.
     */
    private val rankNames = listOf("青铜", "白银", "黄金", "铂金", "钻石", "王者")

    // 段位信息缓存，30 秒内有效
    var cachedPoints: Int? = null
    var cachedLevel: Int? = null
    var cacheTimeMillis = 0L

    /**
     * 获取当前用户的段位信息，回调参数为 (积分, 段位)；未登录时为 (0, 0)
     */
    fun fetchRankInfo(context: Context, callback: (Int, Int) -> Unit) {
        val currentUser = LCUser.getCurrentUser()
        if (currentUser == null) {
            callback(0, 0)
            return
        }
        val points = cachedPoints
        val level = cachedLevel
        if (points != null && level != null && System.currentTimeMillis() - cacheTimeMillis < 30000) {
            callback(points, level)
            return
        }
        val token = getUserToken()
        if (token.isNullOrEmpty()) {
            // 没有 token 时使用本地用户数据
            callback(currentUser.getInt("rankPoints"), currentUser.getInt("rankLevel"))
            return
        }
        val query = LCQuery<LCObject>("_User")
        query.whereEqualTo("token", token)
        query.findInBackground().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveResultObserver(token, callback, currentUser))
    }

    /**
     * 段位名称；超出范围的段位取最近的一端
     */
    fun getRankName(level: Int): String = rankNames[level.coerceIn(0, rankNames.size - 1)]

    /**
     * 积分达到的最高段位
     */
    fun getLevelForPoints(points: Int): Int = rankThresholds.indexOfLast { points >= it }.coerceAtLeast(0)
}
