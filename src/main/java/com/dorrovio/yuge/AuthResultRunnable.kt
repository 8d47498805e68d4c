/*
 * Applies an auth outcome on the UI thread. The two public constructors differ only in argument
 * order and set mode 0 for login or 1 for registration. On success, both modes record the user,
 * reload skins and open the main screen. Only login re-enables the buttons and fills the token
 * cache.
 */
package com.dorrovio.yuge

import cn.leancloud.LCUser

class AuthResultRunnable private constructor(
    @JvmField val mode: Int,
    @JvmField val success: Boolean,
    @JvmField val activity: LoginActivity,
    @JvmField val username: String
) : Runnable {
    constructor(activity: LoginActivity, success: Boolean, username: String) : this(0, success, activity, username)

    constructor(success: Boolean, activity: LoginActivity, username: String) : this(1, success, activity, username)

    override fun run() {
        when (mode) {
            0 -> {
                activity.loginButton.isEnabled = true
                activity.registerButton.isEnabled = true
                if (success) {
                    activity.loginSucceeded(username)
                    val cachedToken = AppSession.cachedToken
                    // fill an empty token cache from the logged-in user
                    if (cachedToken == null || cachedToken.isEmpty()) {
                        val currentUser = LCUser.getCurrentUser()
                        val string = currentUser?.getString("token")
                        if (string != null && string.isNotEmpty()) {
                            AppSession.cachedToken = string
                        }
                    }
                    // The cache is cleared first so that the load cannot reuse skins held from
                    // before this login. Its result is discarded through NoOpBooleanCallback.
                    SkinManager.clearCache()
                    SkinManager.loadSkins(activity, SkinsNonEmptyLambda(NoOpBooleanCallback))
                    activity.messageTextView.text = "登录成功"
                    activity.openMainActivity()
                } else {
                    activity.messageTextView.text = "用户名或密码错误"
                }
            }
            else -> {
                if (success) {
                    activity.loginSucceeded(username)
                    SkinManager.clearCache()
                    SkinManager.loadSkins(activity, SkinsNonEmptyLambda(NoOpBooleanCallback))
                    activity.openMainActivity()
                } else {
                    activity.messageTextView.text = "注册成功但登录失败，请尝试手动登录"
                }
            }
        }
    }
}
