/*
 * Opens LeaderboardActivity against server tables seeded for each test, then checks the rows,
 * their level icons, the user's own line, the tab buttons and back. score and rank insert
 * Leaderboard and RankLeaderboard rows. open and settle wait until the list and the own line are
 * shown. rows lays the list out large enough that every row is bound. assertIcon compares real
 * icon bitmaps, which is why native graphics are on. The last test calls updateLeaderboardRank and
 * submitScore directly and waits on their callbacks.
 */
package com.dorrovio.yuge

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import android.graphics.drawable.BitmapDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.LeanCloudStandIn

/** The leaderboard (job 12): score board, rank board, the user's own line, tabs and back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LeaderboardTest {
    private lateinit var server: LeanCloudStandIn

    @Before
    fun setUp() {
        server = TestSupport.freshServer()
    }

    @Test
    fun scoreBoardListsTopTenWithLevelIconsAndOwnLineAfterNameSync() {
        TestSupport.logIn(server, "player1")
        // The stored row still carries an old name: the session check's name sync renames it.
        server.insert("Leaderboard", mapOf("username" to "oldname", "score" to 950, "token" to "token_player1"))
        // p1 to p11 score 100 to 1100; player1's 950 falls between p9 at 900 and p10 at 1000, so
        // player1 is third.
        for (i in 1..11) score("p$i", i * 100)
        // Levels 3 and 5 on these users give p11 platinum and p10 king; player1's icon comes from
        // its own user row.
        server.insert("_User", mapOf("username" to "p11", "token" to "token_p11", "rankLevel" to 3))
        server.insert("_User", mapOf("username" to "p10", "token" to "token_p10", "rankLevel" to 5))

        val board = open()

        assertEquals("player1", server.all("Leaderboard").first { it["token"] == "token_player1" }["username"])
        val shown = rows(board)
        // Twelve rows exist, but only the top ten are shown.
        assertEquals(10, shown.size)
        assertEquals(listOf("p11", "p10", "player1", "p9"), shown.take(4).map { it.usernameView.text.toString() })
        assertEquals("1100分", shown[0].scoreView.text.toString())
        assertEquals("1", shown[0].rankView.text.toString())
        assertIcon(DrawableIds.ic_rank_platinum, shown[0])
        assertIcon(DrawableIds.ic_rank_king, shown[1])
        assertIcon(DrawableIds.ic_rank_bronze, shown[2])
        assertOwnLine("您的排名: 第3名 950分", board)
        assertTrue(server.all("Leaderboard").none { it["token"] == "test_token" })
    }

    @Test
    fun tabsSwitchToRankBoardAndBackAndBackButtonCloses() {
        TestSupport.logIn(server, "player1", rankPoints = 30)
        score("p1", 500)
        // r1 to r11 hold 20 to 220 points. The top ten run from r11 down to r2 at 40, so player1's
        // 30 is eleventh and off the board.
        for (i in 1..11) rank("r$i", i * 20)
        rank("player1", 30, "token_player1")
        val board = open()
        assertEquals("p1", rows(board).single().usernameView.text.toString())

        board.findViewById<View>(ViewIds.btnRankLeaderboard).performClick()
        settle(board)
        val shown = rows(board)
        assertEquals(1, board.boardType)
        assertEquals(10, shown.size)
        assertEquals(listOf("r11", "r10"), shown.take(2).map { it.usernameView.text.toString() })
        assertEquals("220分", shown[0].scoreView.text.toString())
        // Every rank row has rankLevel 0, so these icons come from the points alone.
        assertIcon(DrawableIds.ic_rank_king, shown[0])    // 220 points
        assertIcon(DrawableIds.ic_rank_diamond, shown[6]) // 100 points
        assertIcon(DrawableIds.ic_rank_gold, shown[9])    // 40 points
        assertOwnLine("您未上榜 30分", board)
        assertTrue(server.all("RankLeaderboard").none { it["token"] == "test_token" })

        board.findViewById<View>(ViewIds.btnScoreLeaderboard).performClick()
        settle(board)
        assertEquals("p1", rows(board).single().usernameView.text.toString())

        board.findViewById<View>(ViewIds.btnBack).performClick()
        assertTrue(board.isFinishing)
    }

    @Test
    fun ownLineTexts() {
        // Not on the score board, then past the top ten.
        TestSupport.logIn(server, "player1", rankPoints = 15)
        score("p1", 100)
        // Only p1 has a score and player1 has no row, so the line says the user is not on the
        // board at all.
        var board = open()
        assertOwnLine("您尚未上榜", board)
        board.finish()
        // p1 to p11 now hold 100 to 111, eleven rows above player1's 50; player1 is twelfth, so
        // the line shows the score but no place.
        for (i in 2..11) score("p$i", 100 + i)
        score("player1", 50, "token_player1")
        board = open()
        assertOwnLine("您未上榜 50分", board)

        // Rank board: in the top ten of RankLeaderboard; absent from it shows the user's own points.
        rank("r1", 90)
        board.findViewById<View>(ViewIds.btnRankLeaderboard).performClick()
        settle(board)
        assertOwnLine("您未上榜 15分", board)
        rank("player1", 15, "token_player1")
        board.finish()
        // A new board is opened after player1's row is added, and 15 ranks second, behind r1's 90.
        board = open()
        board.findViewById<View>(ViewIds.btnRankLeaderboard).performClick()
        settle(board)
        assertOwnLine("您的排名: 第2名 15分", board)
        board.finish()

        // Not logged in.
        TestSupport.freshServer()
        assertOwnLine("您尚未登录", open())
    }

    @Test
    fun boardWritesStoreTheirFieldsAndARenameAloneIsReportedDone() {
        TestSupport.logIn(server, "player1")
        var result: Boolean? = null
        // Arguments are level 2, points 45, then the name, as the stored row shows.
        updateLeaderboardRank(2, 45, "player1") { result = it }
        TestSupport.idleUntil { result != null }

        assertEquals(true, result)
        val row = server.all("RankLeaderboard").single { it["token"] == "token_player1" }
        assertEquals(45, (row["rankPoints"] as Number).toInt())
        assertEquals(2, (row["rankLevel"] as Number).toInt())

        // A new name with fewer points, or a lower score, is still saved on both boards.
        score("player1", 500, "token_player1")
        // Each write is wrapped to take the callback, so both run through the same reset, wait and
        // check.
        for (write in listOf<((Boolean?) -> Unit) -> Unit>(
            { updateLeaderboardRank(2, 40, "newname", it) }, { submitScore("newname", 100, it) })) {
            // result is cleared so that the wait sees this write's callback and not the last one.
            result = null
            write { result = it }
            TestSupport.idleUntil { result != null }
            assertEquals(true, result)
        }
        assertEquals("newname", server.all("RankLeaderboard").single { it["token"] == "token_player1" }["username"])
        assertEquals("newname", server.all("Leaderboard").single { it["token"] == "token_player1" }["username"])
    }

    private fun score(name: String, score: Int, token: String = "token_$name") {
        server.insert("Leaderboard", mapOf("username" to name, "score" to score, "token" to token))
    }

    private fun rank(name: String, points: Int, token: String = "token_$name") {
        // rankLevel is always 0 here, so any level shown on the rank board comes from the points.
        server.insert("RankLeaderboard", mapOf("username" to name, "rankPoints" to points, "rankLevel" to 0, "token" to token))
    }

    private fun open(): LeaderboardActivity {
        val intent = Intent(TestSupport.context, LeaderboardActivity::class.java)
        // settle runs right after setup, so the board is filled when it is returned.
        return Robolectric.buildActivity(LeaderboardActivity::class.java, intent).setup().get().also { settle(it) }
    }

    /** Idles until the list is shown and the own line is written. */
    private fun settle(board: LeaderboardActivity) = TestSupport.idleUntil(8) {
        board.progressBar.visibility == View.GONE && board.recyclerView.visibility == View.VISIBLE &&
            board.userRankView.visibility == View.VISIBLE
    }

    private fun rows(board: LeaderboardActivity): List<LeaderboardViewHolder> {
        TestSupport.idleUntil(1) { false } // the level lookup lands after the list
        val list = board.recyclerView
        // An exact 720x4000 layout fits all ten rows, so each has a view holder. A row off screen
        // would have none, and the cast would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as LeaderboardViewHolder }
    }

    private fun assertOwnLine(expected: String, board: LeaderboardActivity) {
        // Waits for the expected text first, then asserts, so a mismatch reports both texts.
        TestSupport.idleUntil { board.userRankView.text.toString() == expected }
        assertEquals(expected, board.userRankView.text.toString())
    }

    private fun assertIcon(expected: Int, row: LeaderboardViewHolder) {
        val icon = ContextCompat.getDrawable(TestSupport.context, expected) as BitmapDrawable
        // sameAs compares the two bitmaps' size, config and pixels, not whether they are the same
        // object.
        assertTrue((row.rankView.background as BitmapDrawable).bitmap.sameAs(icon.bitmap))
    }
}
