/*
 * Re-enables both buttons first in every case, then the success flag picks the path. On success,
 * the login result goes through LoginAfterRegisterCallback to AuthResultRunnable.
 */
package com.dorrovio.yuge

import cn.leancloud.LCUser

/**
 * Runs after a registration attempt. On success it logs in with the same credentials; on failure
 * it turns the server message into text for the user.
 */
class RegisterResultTask(private val activity: LoginActivity, private val success: Boolean, private val username: String, private val password: String, private val message: String?) : Runnable {
    override fun run() {
        activity.loginButton.isEnabled = true
        activity.registerButton.isEnabled = true

        if (success) {
            activity.messageTextView.text = "注册成功，正在登录..."
            
            val callback = RegisterCallbackLambda.LoginAfterRegisterCallback(activity, username)
                
            // Bad input never reaches the server: an empty name or a password under 6 characters
            // is reported through the same callback a real login would use.
            if (username.isEmpty() || password.length < 6) {
                callback(false, "用户名不能为空，密码长度不能少于6位")
                return
            }

            // LCUser.logIn returns an observable, and its outcome reaches callback through
            // CloudObserver.
            val user = LCUser.logIn(username, password)
            user.subscribe(CloudObserver(callback))
        } else {
            // Matched by substring of the server message. A null message ends up with the generic
            // failure text.
            if (message?.contains("不适当内容") == true) {
                activity.messageTextView.text = "用户名包含不适当内容，请更换"
            } else if (message?.contains("already taken") == true || message?.contains("已经被使用") == true) {
                activity.messageTextView.text = "用户名已被注册"
            } else {
                activity.messageTextView.text = "注册失败，请稍后重试"
            }
        }
    }
}
