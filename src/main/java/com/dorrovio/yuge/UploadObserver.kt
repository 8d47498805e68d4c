/*
 * Acts as an RxJava observer whose variant picks one of two jobs: for variant 0 it updates or
 * creates a player's Leaderboard row from a query result, and for any other variant it turns an
 * uploaded LCFile into a new Skin record. Both jobs save in the background and pass the save to
 * another observer that invokes the stored callback. Variant 0 expects a List<LCObject> and a
 * (Boolean) -> Unit callback. Other variants expect an LCFile and a SkinUploadCallback. On error,
 * the callback receives false.
 */
package com.dorrovio.yuge

import android.util.Log

import support.SaveCallbackObserver

import cn.leancloud.LCFile
import cn.leancloud.LCObject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * For variant 0, primary, secondary and amount are read as token, username and score; otherwise
 * they are the skin's name, description and price.
 */
class UploadObserver(val primary: String, val secondary: String, val amount: Int, val callback: Function<*>, val variant: Int) : Observer<Any?> {
    
    private fun reservedHookOne() {
        
    }

    private fun reservedHookTwo() {
        
    }

    override fun onSubscribe(d: Disposable) {
        when (variant) {
            0 -> Unit
            else -> Unit
        }
    }
    
    override fun onNext(value: Any?) {
        when (variant) {
            0 -> {
                val results = value as List<LCObject>
                val callback = callback as Function1<Boolean, Unit>
                val newScore = amount
                val token = primary
                val username = secondary
                // When the query found no row for this token, a fresh row is created with the
                // given score.
                if (results.isEmpty()) {
                    val score = LCObject("Leaderboard")
                    score.put("token", token)
                    score.put("username", username)
                    score.put("score", newScore)
                    score.saveInBackground().subscribe(LeaderboardObserver(callback, username, token, newScore))
                } else {
                    val score = results[0]
                    val oldScoreValue = score.getInt("score")
                    val currentUsername = score.getString("username")
                    if (currentUsername != username) {
                        score.put("username", username)
                    }
                    // The score is replaced only when strictly higher: with old 120 and new 100
                    // the 120 stays, but a changed username is still saved by the next branch; an
                    // unchanged name and score report false without any save.
                    if (newScore > oldScoreValue) {
                        score.put("score", newScore)
                        score.saveInBackground().subscribe(LeaderboardObserver(callback, username, token, oldScoreValue, newScore))
                    } else if (currentUsername != username) {
                        score.saveInBackground().subscribe(LeaderboardObserver(token, 2, callback))
                    } else {
                        callback(false)
                    }
                }
            }
            else -> {
                val uploadedFile = value as LCFile
                val newSkin = LCObject("Skin")
                newSkin.put("name", primary)
                newSkin.put("description", secondary)
                newSkin.put("image", uploadedFile)
                newSkin.put("price", amount)
                // Skins created here are never marked as default.
                newSkin.put("isDefault", false)
                val callback = callback as SkinUploadCallback
                newSkin.saveInBackground().subscribe(SaveCallbackObserver(7, callback))
            }
        }
    }
    
    override fun onComplete() {
        when (variant) {
            0 -> Unit
            else -> Unit
        }
    }
    
    override fun onError(e: Throwable) {
        when (variant) {
            0 -> {
                Log.e("LeaderboardManager", "Error querying user score", e)
                e.printStackTrace()
                val updateCallback = callback as Function1<Boolean, Unit>
                updateCallback(false)
            }
            else -> {
                Log.e("SkinManager", "Failed to upload skin image", e)
                val uploadCallback = callback as SkinUploadCallback
                // The failure text passed to the callback ends with the exception's message.
                uploadCallback(false, "上传皮肤图片失败：${e.message}")
            }
        }
    }
}
