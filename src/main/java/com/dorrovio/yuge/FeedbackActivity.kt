/*
 * Screen where a signed-in user writes feedback. onCreate closes it with a toast when no LeanCloud
 * user is signed in; otherwise it inflates the layout and gives the submit and back buttons to
 * FeedbackClickListener. setSubmitting switches the screen between editing and a busy state, and
 * finish and startActivity turn off the transition animation.
 */
package com.dorrovio.yuge

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.leancloud.LCUser

import com.google.android.material.textfield.TextInputEditText

class FeedbackActivity : AppCompatActivity() {

    /**
     * Internal, so other classes in the same module can read the text and the bug choice.
     */
    internal lateinit var etFeedbackContent: TextInputEditText
    internal lateinit var rbBug: RadioButton
    private lateinit var rbSuggestion: RadioButton
    private lateinit var btnSubmitFeedback: Button
    private lateinit var btnBack: Button
    private lateinit var progressBar: ProgressBar

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val currentUser = LCUser.getCurrentUser()
        // Returns before setContentView, so the lateinit views stay unset; calling setSubmitting
        // on this path would throw UninitializedPropertyAccessException.
        if (currentUser == null) {
            Toast.makeText(this, "请先登录后再提交反馈", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        setContentView(R.layout.activity_feedback)

        etFeedbackContent = findViewById(R.id.etFeedbackContent)
        rbBug = findViewById(R.id.rbBug)
        rbSuggestion = findViewById(R.id.rbSuggestion)
        btnSubmitFeedback = findViewById(R.id.btnSubmitFeedback)
        btnBack = findViewById(R.id.btnBack)
        progressBar = findViewById(R.id.progressBar)

        // The same listener class serves both buttons: 0 goes with submit and 1 with back.
        btnSubmitFeedback.setOnClickListener(FeedbackClickListener(this, 0))
        btnBack.setOnClickListener(FeedbackClickListener(this, 1))
    }

    fun setSubmitting(isSubmitting: Boolean) {
        // Shows the spinner and disables both buttons and every input while submitting.
        progressBar.visibility = if (isSubmitting) View.VISIBLE else View.GONE
        btnSubmitFeedback.isEnabled = !isSubmitting
        btnBack.isEnabled = !isSubmitting
        etFeedbackContent.isEnabled = !isSubmitting
        rbBug.isEnabled = !isSubmitting
        rbSuggestion.isEnabled = !isSubmitting
    }
}
