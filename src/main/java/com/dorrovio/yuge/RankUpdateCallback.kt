/*
 * Applies a successful rank update locally: it clears RankManager's cache, writes the new values
 * into the current user, records the time, and on a level-up posts ActivityRunnable to the UI
 * thread. A failed result does nothing.
 */
package com.dorrovio.yuge

import android.content.Context

import cn.leancloud.LCObject
import cn.leancloud.LCUser

/**
 * RankUpdateCallback 排位分更新回调 Lambda
 */
class RankUpdateCallback(private val activity: GameActivity) : (Boolean, Int, Int, Boolean) -> Unit {
    override fun invoke(success: Boolean, newPoints: Int, newRankLevel: Int, levelUp: Boolean) {
        if (success) {
            // 清除缓存，强制下次刷新时重新获取数据
            RankManager.cachedPoints = null
            RankManager.cachedLevel = null
            RankManager.cacheTimeMillis = 0L
            
            // 更新LCUser缓存
            val currentUser: LCObject? = LCUser.getCurrentUser()
            if (currentUser != null) {
                // put changes only the in-memory user object; no save is called here.
                currentUser.put("rankPoints", newPoints)
                currentUser.put("rankLevel", newRankLevel)
            }
            
            // 记录本次更新时间
            val sharedPreferences = activity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
            // Stored as epoch milliseconds under last_rank_update_time in the private UserPrefs
            // file.
            sharedPreferences.edit().putLong("last_rank_update_time", System.currentTimeMillis()).apply()
            
            if (levelUp) {
                activity.runOnUiThread(ActivityRunnable(activity, newRankLevel, 1))
            }
        }
    }
}
