/*
 * One click handler serves both auth buttons: mode 0 logs in and any other mode registers. Each
 * path reads the trimmed fields, validates them, disables both buttons and shows a status message.
 * It then sends the LeanCloud request with its callback wrapped in CloudObserver, and calls the
 * callback directly when a check fails.
 */
package com.dorrovio.yuge

import android.view.View
import cn.leancloud.LCUser

class AuthButtonListener(@JvmField val activity: LoginActivity, @JvmField val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val username = activity.usernameEditText.text.toString().trim()
                val password = activity.passwordEditText.text.toString().trim()
                if (!activity.validateCredentials(username, password)) return
                // Both buttons are disabled here so that a second request cannot start while this
                // one is pending.
                activity.loginButton.isEnabled = false
                activity.registerButton.isEnabled = false
                activity.messageTextView.text = "登录中..."
                val callback = AuthCallbackLambda(activity, username)
                // Example: a five-character password gives length 5 < 6, so the callback receives
                // false and LCUser.logIn is never called.
                if (username.isEmpty() || password.length < 6) callback(
                    false,
                    "用户名不能为空，密码长度不能少于6位"
                ) else LCUser.logIn(username, password)
                    .subscribe(CloudObserver(callback))
            }

            else -> {
                val username = activity.usernameEditText.text.toString().trim()
                val password = activity.passwordEditText.text.toString().trim()
                if (!activity.validateCredentials(username, password)) return
                // This check runs before the buttons are disabled, so a rejected name leaves both
                // buttons usable and sends no request.
                if (AppSession.containsProfanity(username)) {
                    activity.messageTextView.text = "用户名包含不适当内容，请更换"
                    return
                }
                activity.loginButton.isEnabled = false
                activity.registerButton.isEnabled = false
                activity.messageTextView.text = "注册中..."
                val callback = RegisterCallbackLambda(activity, username, password)
                when {
                    username.isEmpty() || password.length < 6 -> callback(
                        false,
                        "用户名不能为空，密码长度不能少于6位"
                    )

                    AppSession.containsProfanity(username) -> callback(
                        false,
                        "用户名包含不适当内容，请更换"
                    )

                    else -> {
                        // new accounts start with a fresh token and empty rank, coins and admin flag
                        val user = LCUser().apply {
                            // AuthResultRunnable copies this token into AppSession.cachedToken,
                            // and the skin store matches UserSkin rows against it.
                            this.setUsername(username); this.setPassword(password); this.put(
                            "token",
                            DeviceSecurity.randomAlphanumeric()
                        )
                            put("rankPoints", 0); put("rankLevel", 0); put("coins", 0)
                            put("isAdmin", false)
                        }
                        user.signUpInBackground().subscribe(CloudObserver(callback))
                    }
                }
            }
        }
    }
}
