/*
 * Robolectric tests for FeedbackActivity that check what a submission writes to the server's
 * Feedback table. They also check how the screen reacts to empty text and to a missing login.
 * GraphicsMode NATIVE makes Robolectric use real native graphics rather than its default drawing
 * stubs.
 */
package com.dorrovio.yuge

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.LeanCloudStandIn

/** Feedback (job 16): text sent to the server as a Feedback object; empty text refused. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {
    private lateinit var server: LeanCloudStandIn

    @Before
    fun setUp() {
        server = TestSupport.freshServer()
    }

    @Test
    fun suggestionIsSavedAndScreenCloses() {
        val user = TestSupport.logIn(server)
        val screen = open()
        // The surrounding spaces are expected to be trimmed before the content is saved.
        screen.etFeedbackContent.setText("  多加几个皮肤  ")
        screen.findViewById<RadioButton>(ViewIds.rbSuggestion).isChecked = true
        screen.findViewById<View>(ViewIds.btnSubmitFeedback).performClick()

        // Inputs are disabled while sending.
        assertFalse(screen.etFeedbackContent.isEnabled)
        assertFalse(screen.findViewById<View>(ViewIds.btnBack).isEnabled)
        TestSupport.idleUntil { screen.isFinishing }

        val saved = server.all("Feedback").single()
        // The saved row carries the current user's objectId and name, the chosen type, an empty
        // contact, and device and version strings filled in by the screen.
        assertEquals(user.objectId, saved["userId"])
        assertEquals("player1", saved["username"])
        assertEquals("suggestion", saved["type"])
        assertEquals("多加几个皮肤", saved["content"])
        assertEquals("", saved["contact"])
        assertTrue((saved["deviceInfo"] as String).contains("Android"))
        assertEquals("1.0 (1)", saved["appVersion"])
        assertEquals("反馈提交成功，感谢您的支持！", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun emptyTextIsRefusedAndBackCloses() {
        TestSupport.logIn(server)
        val screen = open()
        // Whitespace-only text counts as empty, so nothing is sent and the inputs stay enabled.
        screen.etFeedbackContent.setText("   ")
        screen.findViewById<View>(ViewIds.btnSubmitFeedback).performClick()
        // Pending work runs first, so a save arriving late would still show up in the checks
        // below.
        TestSupport.idleUntil(1) { false }

        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertTrue(server.all("Feedback").isEmpty())
        assertTrue(screen.etFeedbackContent.isEnabled)
        assertFalse(screen.isFinishing)

        screen.findViewById<View>(ViewIds.btnBack).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun notLoggedInClosesWithMessage() {
        // No user is logged in here, so the screen finishes during setup.
        val screen = open()
        assertTrue(screen.isFinishing)
        assertEquals("请先登录后再提交反馈", ShadowToast.getTextOfLatestToast())
    }

    private fun open(): FeedbackActivity {
        // An explicit Intent on TestSupport.context, since no activity launches this screen in the
        // test.
        val intent = Intent(TestSupport.context, FeedbackActivity::class.java)
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }
}
