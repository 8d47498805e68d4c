/*
 * OK-button handler shared by two dialogs, with five loosely typed views whose meaning the mode
 * picks. For game settings it copies four switch states into the GameActivity's gameView, saves
 * them through AppSession, and resumes a paused game. For a skin edit it validates and parses
 * three text inputs and checks the current LeanCloud user's isAdmin flag. It then fetches the
 * stored Skin row in the background and hands the edits to SkinDataObserver. The admin refusal and
 * the observer both report through one SkinEditResultCallback, which posts the outcome to the UI
 * thread.
 */
package com.dorrovio.yuge

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.google.android.material.textfield.TextInputEditText

// Mode 0: game settings dialog; any other mode: skin edit dialog
class SettingsOrSkinEditConfirmListener(
    private val source: KeyEvent.Callback,
    private val firstField: TextView,
    private val secondField: TextView,
    private val target: KeyEvent.Callback,
    private val extra: Any,
    private val mode: Int
) : DialogInterface.OnClickListener {
    /**
     * What each view is depends on mode. In mode 0, source is the GameActivity and the other four
     * are Switches. Otherwise source, firstField and secondField are the name, description and
     * price inputs, target is the SkinStoreActivity and extra the Skin. A wrong pairing throws
     * ClassCastException.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any mode other than 0 takes the skin edit path, so 1, 2 and -1 all edit skins.
        when (mode) {
            0 -> {
                val activity = source as GameActivity
                // The background colour comes from the static GameView.backgroundThemeIndex, not
                // from any of the five views passed in.
                activity.gameView.setBackgroundColor(AppSession.getBackgroundColor(GameView.backgroundThemeIndex))
                activity.gameView.setSoundEnabled((firstField as Switch).isChecked)
                activity.gameView.setBgmEnabled((secondField as Switch).isChecked)
                activity.gameView.setSkinRotationEnabled((target as Switch).isChecked)
                activity.gameView.setAutoTalentPopupEnabled((extra as Switch).isChecked)
                // Saved only after all four switches have been applied to gameView.
                AppSession.saveSettings(activity)
                // Only a paused game is redrawn and unpaused; a running game is left as it is.
                if (activity.paused) {
                    activity.gameView.invalidate()
                    activity.paused = false
                }
            }

            else -> {
                val activity = target as SkinStoreActivity
                val skin = extra as Skin
                // The inputs are trimmed before the empty check below, and the trimmed strings are
                // the ones passed to SkinDataObserver.
                val name = (source as TextInputEditText).text.toString().trim()
                val description = (firstField as TextInputEditText).text.toString().trim()
                val priceStr = (secondField as TextInputEditText).text.toString().trim()
                
                // The inputs are trimmed first, so whitespace-only input counts as empty.
                if (name.isEmpty() || description.isEmpty() || priceStr.isEmpty()) {
                    Toast.makeText(activity, "请填写完整信息", Toast.LENGTH_SHORT).show()
                    return
                }
                
                // Text that is not an Int is rejected with a toast, e.g. "12a" or "3000000000"
                // (above Int range).
                val price = try {
                    priceStr.toInt()
                } catch (e: NumberFormatException) {
                    Toast.makeText(activity, "价格必须是数字", Toast.LENGTH_SHORT).show()
                    return
                }
                
                // Read once at click time, so a preview changed after the click does not reach
                // this edit.
                val bitmap = activity.previewBitmap
                
                // From here on the progress bar is visible, and the non-admin refusal is reported
                // through callback.
                activity.progressBar.visibility = View.VISIBLE
                val callback = SkinEditResultCallback(activity)
                
                val objectId = skin.objectId
                val currentUser = LCUser.getCurrentUser()
                // No logged-in user, or a user without the isAdmin key, counts as non-admin;
                // getBoolean runs only when the key exists.
                val isAdmin = if (currentUser != null && currentUser.has("isAdmin")) {
                    val admin = currentUser.getBoolean("isAdmin")
                    currentUser.getUsername()
                    admin
                } else false
                
                // Admin rights are checked before the Skin object is fetched.
                if (!isAdmin) {
                    callback(false, "只有管理员可以修改皮肤")
                    return
                }
                
                // getInBackground returns an Observable, so nothing reaches the observer until the
                // subscribe below.
                val query = LCQuery<LCObject>("Skin")
                val skinObservable = query.getInBackground(objectId)
                // Loads the stored Skin by objectId. The observer receives the edited name,
                // description, price and preview bitmap.
                skinObservable.subscribe(SkinDataObserver(name, description, price, bitmap, callback))
            }
        }
    }
}
