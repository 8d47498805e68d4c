/*
 * Creates and starts the looping background music player shared in GameView.bgmPlayer. Mode 0
 * resumes an existing player, or starts a new thread running this task in mode 1 to build one. Any
 * other mode builds the player. Both paths lock on the GameView class and start playback only when
 * "bgm_enabled" in "game_settings" is true, which is the default.
 */
package com.dorrovio.yuge

import android.content.Context
import android.content.ContextWrapper
import android.media.MediaPlayer

class BackgroundMusicTask(private val context: ContextWrapper, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                synchronized(GameView::class.java) {
                    try {
                        // Creation runs on a new thread, which waits for this lock to be released
                        // before it checks the field again.
                        if (GameView.bgmPlayer == null) {
                            // Player is null, need to create it
                            Thread(BackgroundMusicTask(context, 1)).start()
                        } else {
                            // Player exists, just start if enabled
                            val prefs = context.getSharedPreferences("game_settings", Context.MODE_PRIVATE)
                            // The safe call makes the comparison false when the player is null,
                            // and an already playing player is left alone.
                            if (prefs.getBoolean("bgm_enabled", true) && GameView.bgmPlayer?.isPlaying == false) {
                                GameView.bgmPlayer?.start()
                            }
                        }
                    } catch (e: Exception) {
                        // Failures are only printed, so music stays off and the caller is not
                        // told.
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                synchronized(GameView::class.java) {
                    try {
                        // Checked again under the lock, so two creation tasks from this class that
                        // are queued together build only one player.
                        if (GameView.bgmPlayer == null) {
                            try {
                                val player = MediaPlayer.create(context, R.raw.background_music)
                                player.isLooping = true
                                // Half volume on both the left and right channels.
                                player.setVolume(0.5f, 0.5f)
                                GameView.bgmPlayer = player
                                // Check preference before starting
                                val prefs = context.getSharedPreferences("game_settings", Context.MODE_PRIVATE)
                                if (prefs.getBoolean("bgm_enabled", true)) {
                                    // The player is stored even when music is disabled, so mode 0
                                    // can start it later without creating it again.
                                    player.start()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
