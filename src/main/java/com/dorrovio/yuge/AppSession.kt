/*
 * Holds process-wide helpers for the game: a three-stage profanity check over SensitiveWordFilter
 * data, saving a bitmap to the cache and opening the image editor, mapping theme indices to
 * colors, reading and writing the game_settings preferences into GameView's static fields, playing
 * the button click sound and starting background music on its own thread. Because AppSession is an
 * object, its fields and the GameView statics it touches are shared by every caller. loadSettings
 * and saveSettings use the same four keys, so a value written by one is read back by the other.
 */
package com.dorrovio.yuge

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

object AppSession {

    var coinsCachedAt = 0L
    var cachedToken: String? = null
    var cachedCoins: Int? = null

    @Suppress("UNCHECKED_CAST")
    fun containsProfanity(input: String): Boolean {
        // 检查是否包含完整的敏感词
        if (input.isNotBlank()) {
            val text = input.lowercase(Locale.ROOT)
                .replace(Regex("[.,!?;:'\"\\[\\]{}()\\-_+=<>@#$%^&*/\\\\|~`\\s]"), "")
            val chars = text.toCharArray()
            // Walks the trie from every start position, following one child per character and
            // stopping at the first character with no child; reaching any marked node sets
            // matchLength, which returns true once the walk for that start ends.
            for (start in chars.indices) {
                var node: HashMap<Char, Any> = SensitiveWordFilter.wordTrie
                var depth = 0
                var matchLength = 0
                for (index in start until chars.size) {
                    node = node[chars[index]] as? HashMap<Char, Any> ?: break
                    depth++
                    // 空字符键标记一个词的结尾
                    if (node['\u0000'] == true) {
                        matchLength = depth
                    }
                }
                if (matchLength > 0) {
                    return true
                }
            }
        }

        // 检查是否包含严重敏感词根
        if (input.isNotBlank()) {
            val text = input.lowercase(Locale.ROOT)
                .replace(Regex("[.,!?;:'\"\\[\\]{}()\\-_+=<>@#$%^&*/\\\\|~`\\s]"), "")
            for (root in SensitiveWordFilter.severeWords) {
                // Single-character roots are skipped; longer roots are matched as plain substrings
                // of the cleaned text.
                if (root.length > 1 && text.contains(root.trim())) {
                    return true
                }
            }
        }

        // 使用模糊匹配检测拆分的违禁词
        // 检查是否包含某一串敏感词的单个字（以此检测拆分的违禁词）
        if (input.isNotBlank()) {
            val text = input.lowercase(Locale.ROOT)
                .replace(Regex("[.,!?;:'\"\\[\\]{}()\\-_+=<>@#$%^&*/\\\\|~`\\s]"), "")
            for (wordChars in SensitiveWordFilter.wordCharSets.values) {
                var hitCount = 0
                for (c in wordChars) {
                    if (text.contains(c)) {
                        hitCount++
                    }
                }
                // A word counts as hit when more than half of its characters occur anywhere in the
                // text: 4 characters need 3, and 5 characters also need 3.
                if (hitCount >= wordChars.size / 2 + 1) {
                    val positions = ArrayList<Int>()
                    for (c in wordChars) {
                        // indexOf gives only each character's first occurrence, so the span uses
                        // first positions: hits at 2, 5 and 9 span 7 and match, while hits at 0
                        // and 12 span 12 and do not.
                        val position = text.indexOf(c)
                        if (position >= 0) {
                            positions.add(position)
                        }
                    }
                    positions.sort()
                    if (positions.isNotEmpty() && positions.last() - positions.first() < 10) {
                        return true
                    }
                }
            }
            for (root in SensitiveWordFilter.severeWords) {
                if (root.length > 1) {
                    // Builds an in-order pattern that allows anything between the characters, so
                    // root abc becomes a.*b.*c and also matches a text like axxbyc at any
                    // distance.
                    val pattern = root.toCharArray().joinToString(".*")
                    // A root containing regex metacharacters can produce an invalid pattern; the
                    // exception is caught so that root is skipped and the remaining roots are
                    // still checked.
                    try {
                        if (Regex(pattern).containsMatchIn(text)) {
                            return true
                        }
                    } catch (e: Exception) {
                        // 无效的正则表达式，跳过
                    }
                }
            }
        }

        return false
    }

    fun openImageEditor(activity: SkinStoreActivity, uri: Bitmap) {
        // The bitmap is first written to the fixed cache file; the editor activity is started for
        // a result with REQUEST_ADJUST_IMAGE only when that write succeeded, otherwise an error
        // dialog is shown.
        val localUri = saveBitmapToTempFile(activity, uri)

        if (localUri != null) {
            val intent = Intent(activity, ImageEditorActivity::class.java)
            activity.startActivityForResult(intent, SkinStoreActivity.REQUEST_ADJUST_IMAGE)
        } else {
            AlertDialog.Builder(activity)
                .setTitle("错误")
                .setMessage("处理图片失败，请重试")
                .setPositiveButton("确定", null)
                .show()
        }
    }

    fun getBackgroundColor(theme: Int): Int {
        // Indices 0 to 3 map to fixed colors; any other index falls back to the same cream color
        // as index 2, which is also the stored default in loadSettings.
        return when (theme) {
            0 -> Color.WHITE // 经典白
            1 -> Color.rgb(240, 240, 240) // 浅灰
            2 -> Color.rgb(255, 255, 240) // 米黄色
            3 -> Color.rgb(230, 240, 255) // 淡蓝色
            else -> Color.rgb(255, 255, 240)
        }
    }

    fun loadSettings(activity: AppCompatActivity) {
        val sharedPref =
            activity.getSharedPreferences("game_settings", AppCompatActivity.MODE_PRIVATE)
        GameView.backgroundThemeIndex = sharedPref.getInt("background_color", 2) // 默认米黄色
        GameView.touchMode = sharedPref.getInt("shoot_mode", 0) // 默认模式0
        GameView.skinRotationEnabled = sharedPref.getBoolean("skin_rotation", true) // 默认开启旋转
        GameView.autoTalentPopupEnabled = sharedPref.getBoolean("auto_talent_popup", true) // 默认开启
    }

    fun playButtonSound(context: Context) {
        // 每次点击都重新检查偏好设置，确保声音开关效果立即生效
        val soundPref = context.getSharedPreferences("game_settings", Context.MODE_PRIVATE)
        val soundEnabled = soundPref.getBoolean("sound_enabled", true)
        
        // The SoundPool is built and the click sound loaded on the first call, even when sound is
        // disabled, so turning sound on later needs no further setup; if building throws, the flag
        // stays false and the next call tries again.
        if (!GameView.buttonSoundLoaded) {
            try {
                // 使用现代的SoundPool构建方式
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                
                GameView.sharedSoundPool = SoundPool.Builder()
                    .setMaxStreams(4)
                    .setAudioAttributes(audioAttributes)
                    .build()
                // A null pool leaves buttonSoundId at 0, which the play check below treats as no
                // sound.
                GameView.buttonSoundId = GameView.sharedSoundPool?.load(context, R.raw.button_sound, 1) ?: 0
                GameView.buttonSoundLoaded = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (soundEnabled) {
            // Plays at full volume on both channels with priority 1, no loop and normal rate; each
            // click starts a new stream, up to the four the pool allows at once.
            if (GameView.buttonSoundId != 0) {
                // 播放新的声音实例
                GameView.sharedSoundPool?.play(GameView.buttonSoundId, 1.0f, 1.0f, 1, 0, 1.0f)
            }
        }
    }

    fun startBackgroundMusic(context: ContextWrapper) {
        // Each call starts a new thread running BackgroundMusicTask in mode 0, and nothing here
        // keeps a reference to that thread.
        Thread(BackgroundMusicTask(context, 0)).start()
    }

    fun saveBitmapToTempFile(context: Context, bitmap: Bitmap): Uri? {
        return try {
            // Every call writes to the same temp_image.png, so a new save replaces the previous
            // image.
            val tempFile = File(context.cacheDir, "temp_image.png")
            // PNG is lossless, so the quality value 100 does not change the output; any exception,
            // including a failed open of the file, is logged and turned into a null result.
            FileOutputStream(tempFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            Uri.fromFile(tempFile)
        } catch (e: Exception) {
            Log.e("ImageUtils", "Error saving bitmap to temp file", e)
            null
        }
    }

    fun saveSettings(activity: Context) {
        val sharedPref = activity.getSharedPreferences("game_settings", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putInt("background_color", GameView.backgroundThemeIndex)
            putInt("shoot_mode", GameView.touchMode)
            putBoolean("skin_rotation", GameView.skinRotationEnabled)
            putBoolean("auto_talent_popup", GameView.autoTalentPopupEnabled)
            // apply writes the preferences asynchronously and reports no failure; the keys must
            // stay the same as those read in loadSettings.
            apply()
        }
    }
}
