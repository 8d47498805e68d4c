/*
 * Dispatches one RxJava observer's results by variant. Variant 0 decides whether an enabled popup
 * is shown on MainActivity; 1 runs the leaderboard refresher after the name update; 2 and 3 turn a
 * sorted list into the user's place; 4 loads and caches rank info for RankManager; 5 starts
 * resetting the users of a skin before its deletion; any other value finishes a skin save by
 * dropping the old image. Each branch casts target and callback back to the types its caller
 * passed in. Every onNext and onError branch either calls its callback or hands it on to the next
 * step.
 */
package com.dorrovio.yuge

import android.util.Log

import support.SaveCallbackObserver

import cn.leancloud.LCFile
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File

import kotlin.jvm.internal.Lambda

// Callback shapes the variants cast to
typealias CompletionCallback = () -> Unit
typealias RankCallback = (Int, Int) -> Unit
/**
 * SkinDeleteCallback and SkinSaveCallback are the same function type, so the compiler cannot tell
 * one from the other. Only the variant number decides how callback is used.
 */
typealias SkinDeleteCallback = (Boolean, String?) -> Unit
typealias SkinSaveCallback = (Boolean, String?) -> Unit

/**
 * One observer type serves several callers, chosen by variant. The types of target and callback
 * differ per variant and are cast in onNext and onError, so a variant must be built with the
 * matching pair or a ClassCastException follows.
 */
class SaveResultObserver(val target: Any?, val callback: Any?, val variant: Int) : Observer<Any?> {

    /**
     * The username argument is not stored; only target, callback and variant are kept.
     */
    constructor(target: Any?, username: String?, callback: Function1<*, *>?, variant: Int) : this(target, callback, variant)

    // 转为 Any? 以调用主构造函数
    constructor(target: Any?, callback: Lambda<*>?, variant: Int) : this(target, callback as Any?, variant)

    /**
     * Only activity and refresher are kept, as target and callback, with variant 1. The two names
     * are not stored.
     */
    constructor(refresher: LeaderboardRefreshLambda?, activity: LeaderboardActivity?, oldUsername: String?, newName: String?) : this(activity, refresher, 1)

    /**
     * Variant 4 puts the RankCallback in target and the LCUser in callback. The error path relies
     * on this order. The token is not stored.
     */
    constructor(token: String?, rankCallback: RankCallback?, currentUser: LCUser?) : this(rankCallback, currentUser, 4)

    private fun reservedHookOne() {
        
    }

    private fun reservedHookTwo() {
        
    }

    private fun reservedHookThree() {
        
    }

    private fun reservedHookFour() {
        
    }

    private fun reservedHookFive() {
        
    }

    private fun reservedHookSix() {
        
    }

    private fun reservedHookSeven() {
        
    }

    /**
     * The Disposable is not kept by any variant.
     */
    override fun onSubscribe(d: Disposable) {
        when (variant) {
            0 -> Unit
            1 -> Unit
            2 -> Unit
            3 -> Unit
            4 -> Unit
            5 -> Unit
            else -> Unit
        }
    }
    
    override fun onNext(value: Any?) {
        when (variant) {
            0 -> {
                val results = value as List<LCObject>
                val callback = callback as CompletionCallback
                // An empty result and a disabled popup both call the callback directly, so the
                // caller continues without a popup.
                if (results.isNotEmpty()) {
                    // Only the first row is read; any further rows are ignored.
                    val popup = results[0]
                    if (popup.getBoolean("enabled")) {
                        val activity = target as MainActivity
                        // Only the enabled popup passes the callback on, inside a runnable posted
                        // to the UI thread.
                        activity.runOnUiThread(BackgroundTaskRunnable(0, popup, activity, callback))
                    } else {
                        callback()
                    }
                } else {
                    callback()
                }
            }
            1 -> {
                val activity = target as LeaderboardActivity
                val refresher = callback as LeaderboardRefreshLambda
                // The saved object is not read. The refresher runs on success and on error alike.
                refresher()
            }
            2 -> {
                val results = value as List<LCObject>
                val rankCallback = callback as Function1<UserRankInfo?, Unit>
                // Here target holds the token string and callback receives the UserRankInfo. The
                // list must already be in rank order, because the position of the match becomes
                // the rank.
                val token = target as String?
                var found: LCObject? = null
                var rank = 0
                
                // Rank is the 1-based position in the list order, and only the first matching
                // token counts. For example, a match at index 2 gives rank 3.
                for ((index, scoreObj) in results.withIndex()) {
                    if (scoreObj.getString("token") == token) {
                        found = scoreObj
                        rank = index + 1
                        break
                    }
                }
                
                if (found != null) {
                    val score = found.getInt("score")
                    // Ranks beyond 10 are reported as -1 but keep the score. For example, index 11
                    // gives rank 12, which is sent as UserRankInfo(-1, score).
                    if (rank > 10) {
                        rankCallback(UserRankInfo(-1, score))
                    } else {
                        rankCallback(UserRankInfo(rank, score))
                    }
                } else {
                    // A missing token reports null, the same as a query error.
                    rankCallback(null)
                }
            }
            3 -> {
                val users = value as List<LCUser>
                val rankCallback = callback as Function1<UserRankInfo?, Unit>
                // Built by fetchCurrentUserRank. target is the logged-in LCUser, matched against
                // the sorted users by objectId, and the score comes from rankPoints. For example,
                // a match at index 0 gives UserRankInfo(1, rankPoints).
                val currentUser = target as LCUser
                var found: LCUser? = null
                var rank = 0
                
                for ((index, user) in users.withIndex()) {
                    if (user.objectId == currentUser.objectId) {
                        found = user
                        rank = index + 1
                        break
                    }
                }
                
                if (found != null) {
                    val score = found.getInt("rankPoints")
                    // As in variant 2, places 11 and beyond are sent as -1.
                    if (rank > 10) {
                        rankCallback(UserRankInfo(-1, score))
                    } else {
                        rankCallback(UserRankInfo(rank, score))
                    }
                } else {
                    // Unlike variant 2, a user who is not found still gets a result: rank -1 with
                    // the locally held rankPoints.
                    val score = currentUser.getInt("rankPoints")
                    rankCallback(UserRankInfo(-1, score))
                }
            }
            4 -> {
                val results = value as List<LCUser>
                val rankCallback = target as RankCallback
                if (results.isNotEmpty()) {
                    // Only the first matching user is read, and the stored rankLevel is reported
                    // as it is, not recomputed from the points.
                    val user = results[0]
                    // Missing fields count as 0.
                    val points = if (user.has("rankPoints")) user.getInt("rankPoints") else 0
                    val level = if (user.has("rankLevel")) user.getInt("rankLevel") else 0
                    val thresholds = RankManager.rankThresholds
                    // The cache is written only when a row is returned. An empty result and an
                    // error both leave it untouched.
                    RankManager.cachedPoints = points
                    RankManager.cachedLevel = level
                    RankManager.cacheTimeMillis = System.currentTimeMillis()
                    rankCallback(points, level)
                } else {
                    // An empty result reports (0, 0), not the local user's values, unlike the
                    // error path below.
                    rankCallback(0, 0)
                }
            }
            5 -> {
                val userSkin = value as LCObject
                val skin = target as Skin
                val image = userSkin.getLCFile("image")
                val deleteCallback = callback as SkinDeleteCallback
                // From here on, callback in this branch means the SkinResetLambda, not the field.
                // The early failure below therefore goes through SkinResetLambda, which also holds
                // skin, userSkin, image and deleteCallback.
                val callback = SkinResetLambda(skin, userSkin, image, deleteCallback)
                
                // Without a default skin id the reset stops before any query and reports false.
                if (SkinManager.defaultSkinId == null) {
                    Log.e("SkinManager", "No default skin found, cannot reset users")
                    callback(false)
                    return
                }
                
                val skinId = skin.objectId
                val updateQuery = LCQuery<LCObject>("UserSkin")
                updateQuery.whereEqualTo("selectedSkinId", skinId)
                // Every UserSkin row that has this skin selected is handed to SkinUsersObserver.
                updateQuery.findInBackground().subscribe(SkinUsersObserver(skinId, callback))
            }
            else -> {
                // Reached for any variant above 5 or below 0. target is the old LCFile or null,
                // and callback is a SkinSaveCallback.
                val userSkin = value as LCObject
                val skinId = userSkin.objectId
                val image = target as LCFile?
                if (image != null) {
                    // The delete result is not awaited. Success is reported right after the delete
                    // starts.
                    image.deleteInBackground().subscribe(SaveCallbackObserver(5, image))
                }
                // The local copy of the skin's image is dropped, so the new image is downloaded.
                File(File(MyApplication.instance.cacheDir, "skin_cache"), "$skinId.png").delete()
                val skinCallback = callback as SkinSaveCallback
                skinCallback(true, null)
            }
        }
    }
    
    override fun onComplete() {
        // Completion does nothing in any variant; callbacks run only from onNext and onError.
        when (variant) {
            0 -> Unit
            1 -> Unit
            2 -> Unit
            3 -> Unit
            4 -> Unit
            5 -> Unit
            else -> Unit
        }
    }
    
    override fun onError(e: Throwable) {
        when (variant) {
            // Every error branch still calls its callback, so callers are not left waiting.
            0 -> {
                Log.e("AppNoticeManager", "获取弹窗配置失败", e)
                val callback = callback as CompletionCallback
                callback()
            }
            1 -> {
                // The log tag comes from the activity, so target must be the LeaderboardActivity
                // on this path too.
                val activity = target as LeaderboardActivity
                Log.e(activity.TAG, "Failed to update username in leaderboard", e)
                val refresher = callback as LeaderboardRefreshLambda
                refresher()
            }
            2 -> {
                Log.e("LeaderboardManager", "Error getting user rank", e)
                e.printStackTrace()
                val rankCallback = callback as Function1<UserRankInfo?, Unit>
                rankCallback(null)
            }
            3 -> {
                Log.e("LeaderboardManager", "Error getting user rank in rank leaderboard (user table)", e)
                val rankCallback = callback as Function1<UserRankInfo?, Unit>
                rankCallback(null)
            }
            4 -> {
                Log.e("RankManager", "Error refreshing user rank info", e)
                // In variant 4 the callback field holds the current user, which supplies fallback
                // points and level.
                val currentUser = callback as LCUser
                // Unlike an empty result in onNext, an error falls back to the local user's
                // values. For example, a user holding rankPoints 40 and no rankLevel reports (40,
                // 0).
                val points = if (currentUser.has("rankPoints")) currentUser.getInt("rankPoints") else 0
                val level = if (currentUser.has("rankLevel")) currentUser.getInt("rankLevel") else 0
                val rankCallback = target as RankCallback
                rankCallback(points, level)
            }
            5 -> {
                Log.e("SkinManager", "Failed to retrieve skin for deletion", e)
                val deleteCallback = callback as SkinDeleteCallback
                // With a null exception message the text ends in the word "null", because a Kotlin
                // string template prints null that way.
                deleteCallback(false, "获取皮肤信息失败：${e.message}")
            }
            else -> {
                Log.e("SkinManager", "Failed to save updated skin", e)
                val skinCallback = callback as SkinSaveCallback
                skinCallback(false, "保存皮肤失败：${e.message}")
            }
        }
    }
}
