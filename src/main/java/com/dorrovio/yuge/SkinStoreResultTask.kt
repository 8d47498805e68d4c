/*
 * Reports the end of a skin store operation on the SkinStoreActivity; kind 0 is delete, 1 is
 * purchase, 2 is update and any other value is upload. Each branch hides the progress bar and
 * shows a toast, using message when present or a default text when it is null. On success each
 * branch reloads the store list. It touches views, so it must run on the main thread.
 */
package com.dorrovio.yuge

import android.view.View
import android.widget.Toast

class SkinStoreResultTask(private val activity: SkinStoreActivity, private val success: Boolean, private val message: String?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.progressBar.visibility = View.GONE
                if (success) {
                    Toast.makeText(activity, "皮肤删除成功", Toast.LENGTH_SHORT).show()
                    // Reloads so the deleted skin leaves the list.
                    activity.loadStoreSkins()
                } else {
                    Toast.makeText(activity, message ?: "删除失败", Toast.LENGTH_SHORT).show()
                }
            }
            1 -> {
                activity.progressBar.visibility = View.GONE
                if (success) {
                    Toast.makeText(activity, "购买成功", Toast.LENGTH_SHORT).show()
                    // Only a purchase clears the SkinManager cache and refreshes coins. The
                    // other kinds just reload the list.
                    SkinManager.clearCache()
                    activity.refreshCoins(true)
                    activity.loadStoreSkins()
                } else {
                    Toast.makeText(activity, message ?: "购买失败", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                activity.progressBar.visibility = View.GONE
                if (success) {
                    Toast.makeText(activity, "皮肤更新成功", Toast.LENGTH_SHORT).show()
                    activity.loadStoreSkins()
                } else {
                    Toast.makeText(activity, message ?: "更新失败", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                activity.progressBar.visibility = View.GONE
                if (success) {
                    Toast.makeText(activity, "皮肤上传成功", Toast.LENGTH_SHORT).show()
                    activity.loadStoreSkins()
                } else {
                    Toast.makeText(activity, message ?: "上传失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
