/*
 * Handles the result of a feedback submission. It clears the activity's submitting state, then on
 * success thanks the user and closes the screen. On failure it shows the error or a generic retry
 * message.
 */
package com.dorrovio.yuge

import android.widget.Toast

import kotlin.Unit
import kotlin.jvm.functions.Function2

/**
 * 反馈提交回调
 */
class FeedbackSubmitCallback(
    private val activity: FeedbackActivity
) : Function2<Boolean, String?, Unit> {

    override fun invoke(success: Boolean, error: String?) {
        // Reset runs before either branch, so the screen leaves the submitting state on both
        // outcomes.
        activity.setSubmitting(false)
        if (success) {
            Toast.makeText(activity, "反馈提交成功，感谢您的支持！", Toast.LENGTH_SHORT).show()
            activity.finish()
        } else {
            Toast.makeText(activity, error ?: "提交失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
