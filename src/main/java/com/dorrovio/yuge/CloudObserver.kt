/*
 * Routes the result of a LeanCloud RxJava request to a stored callback, and the integer kind fixed
 * at construction chooses how. Kinds 0 and 1 delete the returned object and report true. Kind 2
 * reads and caches a coin count. Kind 3 makes sure the user has a token, generating and saving one
 * if needed. Every other kind, including the Context constructor's 4, builds Skin values from a
 * list and, for a user with a token, chains a UserSkin query before delivering them. onError takes
 * the same branches and sends fallback values.
 */
package com.dorrovio.yuge

import android.content.Context
import android.util.Log
import support.SaveCallbackObserver
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CloudObserver : Observer<Any?> {
    /**
     * Both onNext and onError branch on this value; only 0 to 3 are matched explicitly, and every
     * other value takes the skin-list path.
     */
    val kind: Int
    /**
     * Stored without a type and cast inside each branch, so the constructor used must supply the
     * callback shape that the chosen kind casts to.
     */
    val handler: Function<*>

    constructor(kind: Int, cb: Function1<*, Unit>) {
        this.kind = kind
        this.handler = cb
    }

    constructor(cb: Function2<*, *, Unit>) {
        this.kind = 3
        this.handler = cb
    }

    constructor(context: Context, cb: Function1<*, Unit>) {
        this.kind = 4
        this.handler = cb
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: Any?) {
        val cb = handler
        when(kind) {
            0 -> {
                val avObject = t as LCObject
                // 成功后删除测试记录
                avObject.deleteInBackground().subscribe()
                (cb as (Boolean?) -> Unit)(true)
            }
            1 -> {
                val avObject = t as LCObject
                // 成功后删除测试记录
                avObject.deleteInBackground().subscribe()
                (cb as (Boolean?) -> Unit)(true)
            }
            2 -> {
                val fetchedUser = t as LCObject
                // A missing field gives 0 rather than an error.
                val coins = if (fetchedUser.has("coins")) fetchedUser.getInt("coins") else 0
                AppSession.cachedCoins = coins
                // The cache time is kept in milliseconds next to the value, so readers can judge
                // how old the cached coin count is.
                AppSession.coinsCachedAt = System.currentTimeMillis()
                (cb as (Int) -> Unit)(coins)
            }
            3 -> {
                val userFetch3 = t as LCUser
                // 如果云端没有 token，则生成并保存
                var token = userFetch3.getString("token")
                // The save runs asynchronously, and the callback below fires at once without
                // waiting for it.
                if (token.isNullOrEmpty()) {
                    token = DeviceSecurity.randomAlphanumeric()
                    userFetch3.put("token", token)
                    userFetch3.saveInBackground().subscribe(SaveCallbackObserver(3, userFetch3))
                }
                // This check means an empty value never overwrites a previously cached token.
                if (!token.isNullOrEmpty()) {
                    AppSession.cachedToken = token
                }
                (cb as (Boolean?, String?) -> Unit)(true, null)
            }
            else -> {
                val avObjectSave = t as List<LCObject>
                val skins = ArrayList<Skin>()
                for (skinObject in avObjectSave) {
                    val id = skinObject.objectId
                    var name = skinObject.getString("name")
                    if (name == null) name = "未命名皮肤"
                    var description = skinObject.getString("description")
                    if (description == null) description = "无描述"

                    // 获取 LCFile 对象
                    val imageFile = skinObject.getLCFile("image")
                    var imageUrl = if (imageFile != null) imageFile.getUrl() else null
                    // A missing file or URL becomes an empty string, which also skips the scheme
                    // check below.
                    if (imageUrl == null) imageUrl = ""

                    // 确保 URL 以 http 或 https 开头
                    if (imageUrl.length > 0 && !imageUrl.startsWith("http")) {
                        imageUrl = "https://" + imageUrl
                    }

                    val price = skinObject.getInt("price")
                    val isDefault = skinObject.getBoolean("isDefault")

                    val skin = Skin(id,name, description, imageUrl, price, isDefault)

                    if (isDefault) {
                        // If several objects are flagged as default, the last one in list order
                        // ends up as the default id.
                        SkinManager.defaultSkinId = id
                    }

                    skins.add(skin)
                }
                // Every skin list goes through SkinCacheLambda before the caller receives it.
                val skinsCallback = SkinCacheLambda(cb as (List<Skin>) -> Unit)

                // 获取当前用户标识
                val userToken = LCUser.getCurrentUser()?.getString("token")

                // 如果用户未登录，只有默认皮肤视为已拥有并选中
                if (userToken == null) {
                    val skinsToCache = ArrayList<Skin>(skins.size)

                    // Without a token, ownership comes only from isDefault, so exactly the default
                    // skins are owned and selected.
                    for (skin in skins) {
                        skin.isOwned = skin.isDefault
                        skin.isSelected = skin.isOwned
                        skinsToCache.add(skin)
                    }
                    skinsCallback(skinsToCache)
                } else {
                    // 如果用户已登录，从UserSkin表获取用户拥有的皮肤
                    val query = LCQuery<LCObject>("UserSkin")
                    query.whereEqualTo("token", userToken)
                    // In this branch the callback fires later on the main thread from
                    // UserSkinObserver, not during this onNext.
                    query.findInBackground()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(UserSkinObserver(skins, skinsCallback))
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        when(kind) {
            0 -> {
                Log.e("LeaderboardManager", "Failed to create Leaderboard class", e)
                (handler as (Boolean?) -> Unit)(false)
            }
            1 -> {
                Log.e("LeaderboardManager", "Failed to create RankLeaderboard class", e)
                (handler as (Boolean?) -> Unit)(false)
            }
            2 -> {
                Log.e("LeanCloudManager", "Failed to fetch user coins", e)
                val user = LCUser.getCurrentUser()
                // Falls back to the coins held on the locally stored current user, and to 0 when
                // nobody is logged in.
                val coins = if (user != null && user.has("coins")) user.getInt("coins") else 0
                (handler as (Int) -> Unit)(coins)
            }
            // Reports false with the error text, or a fixed Chinese "login failed" message when
            // the exception has none.
            3 -> {
                (handler as (Boolean?, String?) -> Unit)(false, e.message ?: "登录失败")
            }
            else -> {
                // 记录错误日志
                Log.e("SkinManager", "Error retrieving skins", e)
                (handler as (List<Skin>) -> Unit)(emptyList())
            }
        }
    }

    override fun onComplete() {
    }
}
