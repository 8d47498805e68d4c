/*
 * Shows the login form and keeps its views in public lateinit fields, so listeners and result
 * tasks outside the class can read the inputs and write messages. Those fields exist only after
 * onCreate has run; reading them earlier throws. A successful login is recorded in UserPrefs, and
 * then the screen finishes itself without a transition.
 */
package com.dorrovio.yuge

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText

/**
 * Login and registration. Both buttons share AuthButtonListener (0 log in, 1 register); the
 * results come back through AuthResultRunnable and RegisterResultTask.
 */
class LoginActivity : AppCompatActivity() {

    lateinit var usernameEditText: TextInputEditText
    lateinit var passwordEditText: TextInputEditText
    lateinit var loginButton: Button
    lateinit var registerButton: Button
    lateinit var messageTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        usernameEditText = findViewById(R.id.usernameEditText)
        passwordEditText = findViewById(R.id.passwordEditText)
        loginButton = findViewById(R.id.loginButton)
        registerButton = findViewById(R.id.registerButton)
        messageTextView = findViewById(R.id.messageTextView)

        loginButton.setOnClickListener(AuthButtonListener(this, 0))
        registerButton.setOnClickListener(AuthButtonListener(this, 1))
    }

    // A refusal is shown in messageTextView; the caller only stops
    fun validateCredentials(username: String, password: String): Boolean {
        // An empty username or a password under 6 characters is refused. For example, "abc12" (5
        // characters) fails and "abc123" passes. This check does not trim, so a username made only
        // of spaces passes.
        if (username.isEmpty() || password.length < 6) {
            messageTextView.text = "用户名不能为空，密码长度不能少于6位"
            return false
        }
        return true
    }

    // MainActivity takes the saved "username" as the sign of a login
    fun loginSucceeded(username: String) {
        getSharedPreferences("UserPrefs", MODE_PRIVATE).edit().putString("username", username).apply()
    }

    // MainActivity is still below this screen and refreshes itself in onResume
    fun openMainActivity() {
        finish()
        // Passing 0 for both animations makes the screen close with no transition.
        overridePendingTransition(0, 0)
    }
}
