/*
 * Runs the follow-up work for LeanCloud queries and saves, picking a branch by the integer kind
 * fixed at construction. Each constructor puts its arguments into the untyped slots first, second
 * and third in the layout its kind expects. onNext and onError cast the slots back using that same
 * layout, so changing a slot in one place means changing it in both handlers. Several branches
 * chain further saves or queries to other observers, which finish the work.
 */
package com.dorrovio.yuge

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import cn.leancloud.LCFile
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CallbackObserver : Observer<Any> {
    /**
     * Picks the branch in onNext and onError; 0 to 7 have their own branches, and every other
     * value falls to the image upload branch.
     */
    private val kind: Int
    /**
     * The type held here depends on kind (for kind 0 it is the activity), so the slots are typed
     * Any? and cast where they are used.
     */
    private val first: Any?
    private val second: Any?
    private val third: Any?

    constructor(first: Any?, second: Any?, third: Function<*>, kind: Int) {
        // Kinds 6, 7 and the upload branch have no dedicated constructor, so they can only be
        // built here; third must be a function because those branches cast it to a callback.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: Any) {
        when (kind) {
            0 -> {
                // Leaderboard entry query: update its username if it changed
                val results = t as List<LCObject>
                // Only the first entry is used; an empty result or an unchanged name skips the
                // save and refreshes straight away.
                if (results.isNotEmpty()) {
                    val entry = results[0]
                    val oldUsername = entry.getString("username")
                    val newName = second as String
                    val act = first as LeaderboardActivity
                    val refreshLambda = third as LeaderboardRefreshLambda
                    if (oldUsername != newName) {
                        entry.put("username", newName)
                        // refreshLambda is handed to SaveResultObserver along with the old and new
                        // names rather than invoked here.
                        entry.saveInBackground()
                            .subscribe(SaveResultObserver(refreshLambda, act, oldUsername, newName))
                    } else {
                        refreshLambda.invoke()
                    }
                } else {
                    val act = first as LeaderboardActivity
                    val refreshLambda = third as LeaderboardRefreshLambda
                    refreshLambda.invoke()
                }
            }
            1 -> {
                // Rank leaderboard query: find the current user's place
                val results = t as List<LCObject>
                // rank stays -1 when no entry carries the user's token; otherwise it is the
                // 1-based position of the first match, so the results must already be in
                // leaderboard order.
                var rank = -1
                var score = 0
                val token = second as String
                val callback = first as (UserRankInfo?) -> Unit
                val currentUser = third as LCUser
                for (i in results.indices) {
                    val entry = results[i]
                    if (entry.getString("token") == token) {
                        rank = i + 1
                        score = entry.getInt("rankPoints")
                        break
                    }
                }
                // Only the top ten get a place: a match at index 11 gives rank 12, which is sent
                // as -1 with that entry's score, while no match sends -1 with the score stored on
                // the user.
                if (rank == -1) {
                    score = currentUser.getInt("rankPoints")
                    callback.invoke(UserRankInfo(-1, score))
                } else if (rank <= 10) {
                    callback.invoke(UserRankInfo(rank, score))
                } else {
                    callback.invoke(UserRankInfo(-1, score))
                }
            }
            2 -> {
                // Username saved: store it locally
                val result = second as String
                // The name stored is the one passed to the constructor, not the emitted value t.
                val contextToSave = first as Context
                val completionCallback = third as (Boolean, String?) -> Unit
                contextToSave.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                    .edit().putString("username", result).apply()
                completionCallback.invoke(true, null)
            }
            3 -> {
                // Sync user: take over the server's username
                val result = t as List<LCUser>
                val callback = first as (Boolean) -> Unit
                if (result.isEmpty()) {
                    callback.invoke(false)
                } else {
                    val leanCloudUsername = result[0].username
                    if (leanCloudUsername != null) {
                        val avUser = second as LCUser
                        // When the server name differs, both the in-memory user and the UserPrefs
                        // copy take it; nothing in this branch saves the user.
                        if (leanCloudUsername != avUser.username) {
                            avUser.put("username", leanCloudUsername)
                            val contextToSave = third as ContextWrapper
                            contextToSave.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                                .edit()
                                .putString("username", leanCloudUsername).apply()
                        }
                    }
                    callback.invoke(true)
                }
            }
            4 -> {
                // Validate user: log out when the user no longer exists
                val result = t as List<LCUser>
                val callback = second as (Boolean) -> Unit
                val contextToSave = first as Context
                // An empty result clears the cached token, logs the user out and removes the
                // stored name, then reports false.
                if (result.isEmpty()) {
                    AppSession.cachedToken = null
                    LCUser.logOut()
                    contextToSave.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit()
                        .remove("username").apply()
                    AppSession.cachedToken = null
                    callback.invoke(false)
                } else {
                    val leanCloudUsername = result[0].username
                    // Unlike kind 3, only the prefs copy is updated; the in-memory user keeps its
                    // old name.
                    if (leanCloudUsername != null && leanCloudUsername != (third as LCUser).username) {
                        contextToSave.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit()
                            .putString("username", leanCloudUsername).apply()
                    }
                    callback.invoke(true)
                }
            }
            5 -> {
                // Purchase: add the skin to the user's owned skins
                val results = t as List<LCObject>
                val skin = first as Skin
                val callback = third as (Boolean, String?) -> Unit
                // With no UserSkin record for this token, a new one is created that owns only this
                // skin and selects nothing; PurchaseObserver gets mode 0 here and mode 1 for an
                // update.
                if (results.isEmpty()) {
                    // Create new UserSkin record
                    val userSkin = LCObject("UserSkin")
                    userSkin.put("token", second as String)
                    userSkin.put("ownedSkinIds", listOf(skin.objectId))
                    userSkin.put("selectedSkinId", null)
                    userSkin.saveInBackground()
                        .subscribe(PurchaseObserver(skin, callback, 0))
                } else {
                    // Update existing UserSkin record
                    val userSkin = results[0]
                    // Non-string entries are dropped and a missing list becomes empty, so a record
                    // without ownedSkinIds still takes the purchase.
                    val ownedSkinIds = userSkin.getList("ownedSkinIds")?.filterIsInstance<String>()?.toMutableList() ?: mutableListOf()
                    
                    if (!ownedSkinIds.contains(skin.objectId)) {
                        ownedSkinIds.add(skin.objectId)
                        userSkin.put("ownedSkinIds", ownedSkinIds)
                        userSkin.saveInBackground()
                            .subscribe(PurchaseObserver(skin, callback, 1))
                    } else {
                        // Already owned
                        callback.invoke(false, "已经拥有该皮肤")
                    }
                }
            }
            6 -> {
                // Skin deleted: remove it from the users' skin records
                val skin = first as Skin
                // The emitted value is not read; this branch only starts a second, unfiltered
                // query over every UserSkin record, so the skin can be removed from all owners.
                val skinId = skin.objectId
                val file = second as LCFile?
                val callback = third as (Boolean, String?) -> Unit
                
                // Query all UserSkin records
                val query = LCQuery<LCObject>("UserSkin")
                // SkinRemovalObserver invokes this lambda with the outcome, and the lambda carries
                // the file, skin and final callback forward.
                val innerCallback = SkinImageDeleteLambda(file, skin, callback)
                query.findInBackground().subscribe(SkinRemovalObserver(innerCallback, skinId))
            }
            7 -> {
                // Select skin
                val results = t as List<LCObject>
                val skin = first as Skin
                val callback = third as (Boolean) -> Unit
                val skinId = skin.objectId
                
                // Without a record, only a default skin can be selected; the new record both owns
                // and selects it, and any other skin fails with false.
                if (results.isEmpty()) {
                    // Create new UserSkin record
                    if (skin.isDefault) {
                        val userSkin = LCObject("UserSkin")
                        userSkin.put("token", second as String)
                        userSkin.put("ownedSkinIds", listOf(skinId))
                        userSkin.put("selectedSkinId", skinId)
                        userSkin.saveInBackground()
                            .subscribe(SkinSelectionObserver(skin, callback, 0))
                    } else {
                        // No record and the skin is not a default one
                        Log.e("SkinManager", "User skin record not found but trying to select non-default skin: ${skin.name}")
                        callback.invoke(false)
                    }
                } else {
                    // Update existing UserSkin record
                    val userSkin = results[0]
                    // On an existing record, selectedSkinId is set directly and ownedSkinIds is
                    // not consulted.
                    userSkin.put("selectedSkinId", skinId)
                    userSkin.saveInBackground()
                        .subscribe(SkinSelectionObserver(skin, callback, 1))
                }
            }
            else -> {
                // Skin image uploaded: attach it to the skin object
                val image = t as LCFile
                // Here t is the uploaded file and first is the skin's object; the image field is
                // set on it, and it is saved with the file passed along to SaveResultObserver.
                val callback = first as LCObject
                callback.put("image", image)
                val observable = callback.saveInBackground()
                val completionCallback = third as (Boolean, String?) -> Unit
                val uploadedFile = second as LCFile?
                observable.subscribe(SaveResultObserver(uploadedFile, completionCallback, 6))
            }
        }
    }
    override fun onError(e: Throwable) {
        when (kind) {
            0 -> {
                // A failed lookup still refreshes, so the leaderboard loads even when the name
                // check could not run.
                val act = first as LeaderboardActivity
                val refreshLambda = third as LeaderboardRefreshLambda
                val TAG = act.TAG
                Log.e(TAG, "Error querying leaderboard entry", e)
                refreshLambda.invoke()
            }
            1 -> {
                Log.e("LeaderboardManager", "Error getting user rank in rank leaderboard", e)
                val callback = first as (UserRankInfo?) -> Unit
                // A failed rank query falls back to fetchCurrentUserRank with the same callback.
                fetchCurrentUserRank(callback)
            }
            2 -> {
                Log.e("LeanCloudManager", "Failed to change username", e)
                // The refused name goes back to the saved one, or the refund's save would send it again
                (first as Context).getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).getString("username", null)
                    ?.let { LCUser.getCurrentUser()?.username = it }
                // After the name is restored, 100 coins are added with NoOpCallback, and only then
                // is the failure reported.
                addCoins(100, NoOpCallback)
                val callback = third as (Boolean, String?) -> Unit
                callback.invoke(false, "修改用户名失败: ${e.message}")
            }
            3 -> {
                Log.e("LeanCloudManager", "Error syncing user", e)
                val callback = first as (Boolean) -> Unit
                // A failed sync still reports true, so a network error does not stop the caller
                // the way an empty result does.
                callback.invoke(true)
            }
            4 -> {
                Log.e("LeanCloudManager", "Error validating user", e)
                val callback = second as (Boolean) -> Unit
                // A failed validation likewise reports true and keeps the user logged in; only an
                // empty result logs out.
                callback.invoke(true)
            }
            5 -> {
                Log.e("SkinManager", "Error querying user skin record", e)
                val callback = third as (Boolean, String?) -> Unit
                callback.invoke(false, "购买失败: ${e.message}")
            }
            6 -> {
                Log.e("SkinManager", "Failed to delete skin", e)
                val callback = third as (Boolean, String?) -> Unit
                callback.invoke(false, "删除皮肤失败：${e.message}")
            }
            7 -> {
                Log.e("SkinManager", "Error querying user skin record", e)
                val callback = third as (Boolean) -> Unit
                callback.invoke(false)
            }
            else -> {
                Log.e("SkinManager", "Failed to upload new skin image", e)
                val callback = third as (Boolean, String?) -> Unit
                // Any kind without its own branch reaches this message, not only image uploads.
                callback.invoke(false, "上传皮肤图片失败：${e.message}")
            }
        }
    }
    override fun onComplete() {
    }
    /**
     * Kind 0 keeps newUsername in second; the fourth argument is not stored.
     */
    constructor(refreshLambda: LeaderboardRefreshLambda, activity: LeaderboardActivity, newUsername: String, unusedName: String) {
        kind = 0
        first = activity
        second = newUsername
        third = refreshLambda
    }
    /**
     * Kinds 4 and 3 take the same types in a different order, so the argument order alone decides
     * which branch runs.
     */
    constructor(unusedName: String, context: Context, callback: (Boolean) -> Unit, user: LCUser) {
        kind = 4
        first = context
        second = callback
        third = user
    }
    constructor(unusedName: String, callback: (Boolean) -> Unit, user: LCUser, context: ContextWrapper) {
        kind = 3
        first = callback
        second = user
        third = context
    }
    /**
     * Kind 5 keeps the token, which names a newly created UserSkin record.
     */
    constructor(token: String, skin: Skin, callback: (Boolean, String?) -> Unit) {
        kind = 5
        second = token
        first = skin
        third = callback
    }
    /**
     * Kind 1 accepts the context and username but does not store them.
     */
    constructor(context: Context, callback: (UserRankInfo?) -> Unit, token: String, username: String, user: LCUser) {
        kind = 1
        second = token
        first = callback
        third = user
    }
    /**
     * Kind 2 keeps the new name, which onNext writes to UserPrefs.
     */
    constructor(username: String, context: Context, callback: (Boolean, String?) -> Unit) {
        kind = 2
        second = username
        first = context
        third = callback
    }
}
