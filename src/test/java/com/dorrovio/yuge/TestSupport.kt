package com.dorrovio.yuge

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import cn.leancloud.LCUser
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import standin.LeanCloudStandIn
import java.net.URI
import java.util.concurrent.TimeUnit

/** The stand-in server at the address of the app's own setting, and helpers that tests share. */
object TestSupport {
    private var running: LeanCloudStandIn? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The stand-in, started once, emptied, with no user logged in and the app's caches cold. */
    fun freshServer(): LeanCloudStandIn {
        val server = running?.takeIf { System.getProperties()["standin"] === it } ?: run {
            // each Robolectric sandbox loads its own copy of this class: the last one's server gives way
            System.getProperties()["standin"]?.let { it.javaClass.getMethod("stop").invoke(it) }
            LeanCloudStandIn.start(URI(context.getString(R.string.leancloud_server_url)).port)
                .also { running = it; System.getProperties()["standin"] = it }
        }
        server.clear()
        // the host's media player must be told about the music before MediaPlayer.create can prepare it
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        LCUser.logOut()
        AppSession.cachedToken = null
        AppSession.cachedCoins = null
        AppSession.coinsCachedAt = 0L
        RankManager.cachedPoints = null
        RankManager.cachedLevel = null
        RankManager.cacheTimeMillis = 0L
        SkinManager.clearCache()
        SkinManager.currentSkin = null
        return server
    }

    /** A user made on the server as sign-up makes it, then logged in as LoginActivity does. */
    fun logIn(
        server: LeanCloudStandIn, name: String = "player1", coins: Int = 0,
        rankPoints: Int = 0, rankLevel: Int = 0, isAdmin: Boolean = false
    ): LCUser {
        server.insert(
            "_User", mapOf(
                "username" to name, "password" to "secret1", "token" to "token_$name",
                "coins" to coins, "rankPoints" to rankPoints, "rankLevel" to rankLevel, "isAdmin" to isAdmin
            )
        )
        var user: LCUser? = null
        LCUser.logIn(name, "secret1").subscribe({ user = it }, { throw it })
        idleUntil { user != null }
        context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit().putString("username", name).apply()
        return user!!
    }

    /** Runs the main looper until [done] holds (network replies land on it), for at most [seconds]. */
    fun idleUntil(seconds: Long = 5, done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.nanoTime() > end) return
            Thread.sleep(20)
        }
    }
}
