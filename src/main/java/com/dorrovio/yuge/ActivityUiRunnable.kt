/*
 * Runs on the UI thread when a background step finishes. Mode 0 starts the game on a GameActivity,
 * and any other mode updates a SkinStoreActivity.
 */
package com.dorrovio.yuge

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class ActivityUiRunnable(@JvmField val activity: AppCompatActivity, @JvmField val success: Boolean, @JvmField val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                (activity as GameActivity).gameView.startGame(!success)
                MainActivity.isTransitionUsed = success
            }
            else -> {
                (activity as SkinStoreActivity).progressBar.visibility = View.GONE
                // On success, the skin cache is cleared before the inventory reloads, so the newly
                // applied skin is read fresh.
                if (success) {
                    Toast.makeText(activity, "皮肤已应用", Toast.LENGTH_SHORT).show()
                    SkinManager.clearCache()
                    activity.loadInventorySkins()
                } else {
                    Toast.makeText(activity, "使用失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
