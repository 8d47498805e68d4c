/*
 * Talks to the LeanCloud backend for rank and leaderboard data, coins and session checks, and
 * shows the update and user-message dialogs. Most calls build a query or object, run it with
 * findInBackground, saveInBackground or fetchInBackground, and pass the result to an observer
 * class that calls the caller's callback. getUserToken is the shared way to get the user's token
 * and fills AppSession.cachedToken; the session checks, markMessageRead and both leaderboard
 * uploads read the token through it. Coins use AppSession.cachedCoins with a 30-second window. The
 * "UserMessagePrefs" file holds both the last check time and the read message ids.
 */
package com.dorrovio.yuge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AlertDialog
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The query returns at most the ten users with the most rankPoints, highest first. It runs on the
 * io scheduler, and LeaderboardObserver receives the result on the main thread.
 */
fun fetchTopRankers(callback: (List<LeaderboardEntry>) -> Unit) {
    val query = LCQuery<LCObject>("_User")
    query.orderByDescending("rankPoints")
    query.limit(10)
    
    query.findInBackground()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(LeaderboardObserver(5, callback))
}

/**
 * 获取当前用户在所有用户中的排名
 * @param callback 回调函数，返回当前用户的排名，未登录或用户名为空时返回null
 */
fun fetchCurrentUserRank(callback: (UserRankInfo?) -> Unit) {
    val currentUser = LCUser.getCurrentUser()
    if (currentUser == null) {
        callback(null)
        return
    }
    
    val currentUsername = currentUser.username
    if (currentUsername.isNullOrBlank()) {
        callback(null)
        return
    }
    
    // 查询所有用户，按rankPoints降序排列
    val query = LCQuery<LCObject>("_User")
    // No limit is set, because variant 3 of SaveResultObserver scans this whole sorted list for
    // the current user's objectId and uses the position it finds as the rank. The username is used
    // only for the blank check above; that constructor does not store it.
    query.orderByDescending("rankPoints")
    
    query.findInBackground()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(SaveResultObserver(currentUser, currentUsername, callback, 3))
}

/**
 * 显示更新提示框
 * @param activity 当前活动
 * @param title 标题
 * @param message 消息内容
 * @param canClose 是否可关闭，不可关闭时按钮会结束应用
 * @param updateUrl 更新链接
 * @param updateType 更新类型：0-信息，1-链接，2-确认
 * @param onComplete 完成回调
 */
fun showUpdateDialog(
    activity: MainActivity,
    title: String,
    message: String,
    canClose: Boolean,
    updateUrl: String?,
    updateType: Int,
    onComplete: () -> Unit
) {
    val builder = AlertDialog.Builder(activity)
    
    // 设置标题和消息
    builder.setTitle(title)
        .setMessage(message)
    
    // 设置更新类型对应的按钮和行为
    when (updateType) {
        // A null or empty updateUrl leaves type 1 without a positive button. The dialog then has
        // only the close button, and only when canClose is true.
        1 -> {  // 链接模式
            if (!updateUrl.isNullOrEmpty()) {
                builder.setPositiveButton("立即更新", UpdateDialogClickListener(updateUrl, activity, canClose, onComplete))
            }
        }
        2 -> {  // 确认模式
            builder.setPositiveButton("我知道了", ConfirmDialogListener(canClose, activity, onComplete))
        }
        else -> {  // 信息模式 (type = 0)
            // Any updateType other than 1 and 2 falls into this branch, including negative values.
            builder.setPositiveButton("确定", DialogActionListener(onComplete, 0))
        }
    }
    
    // canClose 为 true 时添加"关闭"按钮
    if (canClose) {
        // Both buttons run the same onComplete through DialogActionListener. Only the second
        // argument tells them apart: 0 for the positive button and 1 for this one.
        builder.setNegativeButton("关闭", DialogActionListener(onComplete, 1))
    }
    
    // 对话框是否可取消与 canClose 一致
    builder.setCancelable(canClose)
    
    // 显示对话框
    val dialog = builder.create()
    dialog.show()
}

/**
 * 记录上次检查时间
 */
fun recordLastCheckTime(context: Context) {
    // apply updates the in-memory preferences at once and writes to disk later, so a read in the
    // same process right after this call already sees the new time.
    val currentTime = System.currentTimeMillis()
    val prefs = context.getSharedPreferences("UserMessagePrefs", Context.MODE_PRIVATE)
    prefs.edit()
        .putLong("last_check_time", currentTime)
        .apply()
}

/**
 * 增加当前用户的金币数量
 * 金币数量会增加在原来的基础上
 * @param amount 要增加的金币数量
 * @param listener 完成回调，失败时返回错误信息
 */
fun addCoins(amount: Int, listener: (Boolean, String?) -> Unit) {
    // Zero and negative amounts are refused before any login check or network call, and the
    // listener gets the reason.
    if (amount <= 0) {
        listener(false, "增加的金币数量必须大于0")
        return
    }
    
    val currentUser = LCUser.getCurrentUser()
    if (currentUser == null) {
        listener(false, "用户未登录")
        return
    }
    
    // 首先获取当前金币数量
    fetchCoins { currentCoins ->
        // 计算新的金币数量
        val newCoins = currentCoins + amount
        
        // 更新用户金币数量
        currentUser.put("coins", newCoins)
        
        // newCoins is the current count plus amount; for example, 120 plus 30 saves 150. The
        // current count may come from fetchCoins' 30-second cache and not from the server.
        // RankUpdateObserver receives the save result together with newCoins and the listener.
        currentUser.saveInBackground()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RankUpdateObserver(newCoins, listener, currentUser))
    }
}

// 构造示例对象，确保云端类存在
fun ensureCloudClasses() {
    try {
        LCObject("AppNotice").apply {
            put("title", "示例标题")
            put("content", "示例内容")
            put("enabled", false)  // 默认不启用
        }
        
        LCObject("UserMessage").apply {
            put("title", "示例消息标题")
            put("content", "示例消息内容")
            put("targetUserTokens", emptyList<String>())
            put("enabled", false)  // 默认不启用
            put("readUsers", emptyList<String>())
        }
    } catch (e: Exception) {
        android.util.Log.e("LeanCloudManager", "确保类存在时出错", e)
    }
}

/**
 * 保存一条测试用的 RankLeaderboard 记录，保存成功后该记录会被删除
 * @param callback 结果回调，成功时返回true
 */
fun uploadLeaderboardEntry(callback: (Boolean?) -> Unit) {
    val leaderboardEntry = LCObject("RankLeaderboard")
    leaderboardEntry.put("username", "test_user")
    leaderboardEntry.put("rankPoints", 0)
    leaderboardEntry.put("rankLevel", 0)
    leaderboardEntry.put("token", "test_token")
    
    // The save runs on the io scheduler. Its result and the callback go to CloudObserver variant 1
    // on the main thread, and updateLeaderboardRank uses this call as its first step.
    leaderboardEntry.saveInBackground()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(CloudObserver(1, callback))
}

/**
 * 获取当前用户的唯一标识符
 * 如果当前没有登录用户，则返回null
 */
fun getUserToken(): String? {
    // 优先使用缓存的用户标识
    val cachedToken = AppSession.cachedToken
    // A non-empty cached token wins over the user object. After a logout the cache has to be
    // cleared, or the old token keeps being returned.
    if (!cachedToken.isNullOrEmpty()) {
        return AppSession.cachedToken
    }

    // With no logged-in user, or no token field on that user, the result is null and the cache is
    // left unchanged.
    val currentUser = LCUser.getCurrentUser()
    // 如果没有缓存，尝试从当前用户获取

    val token = currentUser?.getString("token")

    // 缓存用户标识
    if (!token.isNullOrEmpty()) {
        AppSession.cachedToken = token
    }

    return token
}

/**
 * 获取当前用户的金币数量
 * @param listener 完成回调，返回金币数量
 */
fun fetchCoins(listener: (Int) -> Unit) {
    val currentUser = LCUser.getCurrentUser()
    if (currentUser == null) {
        listener(0) // 用户未登录返回0
        return
    }
    
    // 如果缓存有效，直接返回缓存的金币数量
    if (AppSession.cachedCoins != null && System.currentTimeMillis() - AppSession.coinsCachedAt < 30000) {
        // The cache is used only when a value is present and was stored less than 30000 ms ago.
        // For example, a value cached 29 s ago is returned, while one cached 31 s ago causes a
        // fresh fetch of the user through CloudObserver variant 2. This function reads cachedCoins
        // and coinsCachedAt but never sets them.
        val coins = AppSession.cachedCoins!!
        listener(coins)
        return
    }
    
    // 强制刷新用户数据以获取最新的金币数量
    currentUser.fetchInBackground()
        .subscribe(CloudObserver(2, listener))
}

/**
 * 检查网络是否可用
 * @param context 上下文
 * @return 网络是否可用
 */
fun isNetworkAvailable(context: Context): Boolean {
    // capabilities is null when there is no active network, so the result is then false. Only
    // Wi-Fi, cellular and Ethernet transports count; a network with only some other transport is
    // reported as unavailable.
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork
    val capabilities = connectivityManager.getNetworkCapabilities(network)
    
    return capabilities != null && 
           (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || 
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || 
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
}

/**
 * 标记消息为已读
 * @param activity 当前活动
 * @param messageId 消息ID
 */
fun markMessageRead(activity: Activity, messageId: String) {
    // Read ids are stored per token under read_message_ids_<token>, so each account keeps its own
    // set. With no token, the function returns before it touches the preferences.
    try {
        // 获取用户标识
        val userToken = getUserToken() ?: return
        
        // 使用用户标识作为键存储已读消息ID
        val key = "read_message_ids_$userToken"
        // The stored set is copied into a new mutable set before the id is added, because Android
        // does not allow changes to the instance that getStringSet returns. Adding an id that is
        // already present changes nothing.
        val prefs = activity.getSharedPreferences("UserMessagePrefs", Context.MODE_PRIVATE)
        
        // 获取已保存的已读消息ID集合，如果不存在则创建新的
        val readMessageIds = prefs.getStringSet(key, LinkedHashSet<String>())?.toMutableSet() ?: LinkedHashSet()
        
        // 添加当前消息ID
        readMessageIds.add(messageId)
        
        // 保存更新后的集合
        prefs.edit().putStringSet(key, readMessageIds).apply()
        
    } catch (e: Exception) {
        android.util.Log.e("UserMessageManager", "标记消息已读失败: $messageId", e)
    }
}

/**
 * 显示用户消息
 * @param activity 当前活动
 * @param message 消息对象
 * @param callback 回调函数，消息显示完成后调用
 */
fun showUserMessage(activity: Activity, message: LCObject, callback: () -> Unit) {
    try {
        // 获取消息内容
        val title = message.getString("title") ?: "消息通知"
        val content = message.getString("content") ?: "无内容"
        
        // 先将消息标记为已读
        val messageId = message.objectId
        // The id is stored as read before the dialog is built, so the message counts as read even
        // if showing it fails.
        markMessageRead(activity, messageId)
        
        // 创建消息对话框
        val builder = AlertDialog.Builder(activity)
        // The dialog cannot be cancelled, so its only exit is the button that runs callback.
        // NextMessageLambda depends on this to show the next message.
        builder.setTitle(title)
            .setMessage(content)
            .setPositiveButton("我知道了") { dialog, _ ->
                dialog.dismiss()
                callback()
            }
            .setCancelable(false)

        val dialog = builder.create()
        dialog.show()
        
    } catch (e: Exception) {
        android.util.Log.e("UserMessageManager", "显示用户消息失败", e)
        // callback also runs when showing fails, so a chain of messages moves past one that could
        // not be shown.
        callback()
    }
}

/**
 * 验证当前用户token是否与云端数据库一致
 * @param activity 当前活动
 * @param callback 回调函数，返回验证结果
 */
fun verifySession(activity: ContextWrapper, callback: (Boolean) -> Unit) {
    // Runs the same checks as validateSessionOrLogout, except that an empty token only reports
    // false and does not log out. The final query result goes to CallbackObserver along with the
    // activity.
    val currentUser = LCUser.getCurrentUser()
    if (currentUser == null) {
        callback(false) // 未登录
        return
    }
    
    // 获取当前用户的token
    val currentToken = getUserToken()
    if (currentToken.isNullOrEmpty()) {
        callback(false) // token为空，无法验证
        return
    }
    
    // 如果网络不可用，假设当前会话有效
    if (!isNetworkAvailable(activity)) {
        callback(true) // 网络不可用时，假设会话有效
        return
    }
    
    // 查询数据库中是否存在相同token的用户
    val query = LCQuery<LCObject>("_User")
    query.whereEqualTo("token", currentToken)
    
    query.findInBackground()
        .subscribe(CallbackObserver(currentToken, callback, currentUser, activity))
}

/**
 * 更新用户在排行榜中的等级和分数信息
 * @param rankLevel 用户等级
 * @param rankPoints 游戏分数
 * @param username 用户名
 * @param callback 更新结果回调
 */
fun updateLeaderboardRank(rankLevel: Int, rankPoints: Int, username: String, callback: (Boolean?) -> Unit) {
    // A blank username, such as one made only of spaces, fails at once without any network call.
    if (username.isBlank()) {
        callback(false)
        return
    }
    
    val token = getUserToken()
    
    if (token.isNullOrEmpty()) {
        android.util.Log.e("LeaderboardManager", "Cannot update rank: user token is null")
        callback(false)
        return
    }
    
    // 先保存测试记录确认 RankLeaderboard 类可用，再在回调中更新排行榜数据
    uploadLeaderboardEntry(RankLeaderboardLambda(callback, token, username, rankPoints, rankLevel))
}

/**
 * 上传用户在分数排行榜中的本局得分，只保留最高分
 * @param username 用户名
 * @param score 本局得分
 * @param callback 上传结果回调
 */
fun submitScore(username: String, score: Int, callback: (Boolean?) -> Unit) {
    if (username.isBlank()) {
        callback(false)
        return
    }

    val token = getUserToken()

    if (token.isNullOrEmpty()) {
        android.util.Log.e("LeaderboardManager", "Cannot submit score: user token is null")
        callback(false)
        return
    }

    // 先保存测试记录确认 Leaderboard 类可用，再在回调中更新排行榜数据
    val leaderboardEntry = LCObject("Leaderboard")
    leaderboardEntry.put("username", "test_user")
    leaderboardEntry.put("score", 0)
    leaderboardEntry.put("token", "test_token")

    // The test save's result goes to CloudObserver variant 0, together with a
    // LeaderboardTokenLambda that holds the real token, username and score.
    leaderboardEntry.saveInBackground()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(CloudObserver(0, LeaderboardTokenLambda(callback, token, username, score)))
}

/**
 * 验证当前登录会话是否有效
 * 如果有效，返回true；如果无效，返回false并执行退出登录操作
 * 验证逻辑：
 * 1. 如果未登录，返回false
 * 2. 如果无token，执行登出操作并返回false
 * 3. 如果网络不可用，暂时认为有效
 * 4. 查询云端数据库中相同token的用户
 * @param context Android Context
 * @param callback 回调函数，返回验证结果
 */
fun validateSessionOrLogout(context: Context, callback: (Boolean) -> Unit) {
    val currentUser = LCUser.getCurrentUser()
    if (currentUser == null) {
        callback(false) // 未登录
        return
    }

    // 获取当前用户的token
    val currentToken = getUserToken()
    if (currentToken.isNullOrEmpty()) {
        AppSession.cachedToken = null
        // token为空，执行退出登录
        LCUser.logOut()
        // Removing "username" undoes what LoginActivity.loginSucceeded stored.
        context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit().remove("username").apply()
        AppSession.cachedToken = null
        callback(false) // 验证失败
        return
    }

    // 如果网络不可用，假设会话有效，避免网络问题导致误判
    if (!isNetworkAvailable(context)) {
        callback(true) // 网络不可用时，假设会话有效
        return
    }

    // 查询数据库中是否存在相同token的用户
    val query = LCQuery<LCObject>("_User")
    query.whereEqualTo("token", currentToken)

    query.findInBackground()
        .subscribe(CallbackObserver(currentToken, context, callback, currentUser))
}
