/*
 * Handles the two buttons of the feedback screen. Mode 0 checks the typed text, gathers user,
 * device and app version details and saves them as a Feedback object; any other mode closes the
 * screen. Both paths play the button sound first. The save runs on an IO thread and reports back
 * on the main thread through a FeedbackSubmitCallback built around the activity.
 */
package com.dorrovio.yuge

import android.os.Build
import android.view.View
import android.widget.Toast
import support.SaveCallbackObserver
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 点击监听器：处理提交和返回
 */
class FeedbackClickListener(
    private val activity: FeedbackActivity,
    private val mode: Int
) : View.OnClickListener {
    
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // 提交反馈
                AppSession.playButtonSound(activity)
                
                // Trimmed so that input made only of spaces or line breaks counts as empty.
                val content = activity.etFeedbackContent.text.toString().trim()
                
                // Returns before setSubmitting is called, so nothing is sent.
                if (content.isEmpty()) {
                    Toast.makeText(activity, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                    return
                }
                
                // Anything other than the bug button being checked is filed as a suggestion.
                val type = if (activity.rbBug.isChecked) "bug" else "suggestion"
                
                activity.setSubmitting(true)
                val callback = FeedbackSubmitCallback(activity)
                
                if (content.isBlank()) {
                    callback(false, "反馈内容不能为空")
                    return
                }
                
                // With no logged-in user, both fields fall back to fixed placeholders instead of
                // failing.
                val userId = LCUser.getCurrentUser()?.objectId ?: "anonymous"
                val username = LCUser.getCurrentUser()?.username ?: "匿名用户"
                
                var deviceInfo = "未知设备"
                try {
                    // For example, this gives "Maker Model, Android 13 (SDK 33)"; any exception
                    // keeps the placeholder.
                    deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
                } catch (e: Exception) {
                    // ignore
                }
                
                var appVersion = "未知版本"
                try {
                    val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    // A failure to read package info keeps the placeholder, so submission does not
                    // stop here.
                    appVersion = "${pInfo.versionName} (${pInfo.versionCode})"
                } catch (e: Exception) {
                    // ignore
                }
                
                val feedback = LCObject("Feedback")
                feedback.put("userId", userId)
                feedback.put("username", username)
                feedback.put("type", type)
                feedback.put("content", content)
                feedback.put("contact", "")
                feedback.put("deviceInfo", deviceInfo)
                feedback.put("appVersion", appVersion)
                
                // Observed on the main thread so the callback can work with the activity's views.
                feedback.saveInBackground()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SaveCallbackObserver(1, callback))
            }
            else -> {
                // 返回
                AppSession.playButtonSound(activity)
                activity.finish()
            }
        }
    }
}
