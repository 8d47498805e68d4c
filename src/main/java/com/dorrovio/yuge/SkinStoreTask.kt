/*
 * Runs one step of the skin store's work by action code, on the UI thread or a worker thread
 * depending on who started it. Code 4 makes blocking LeanCloud calls, so it must run off the main
 * thread; it then posts code 0, 1 or 2 back to the UI. Code 0 hides the progress bar and, 300 ms
 * later, runs code 3 to reload the inventory. Codes 5 and 6 refresh the list, and any other code
 * shows a not-enough-coins toast.
 */
package com.dorrovio.yuge

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

class SkinStoreTask(private val activity: SkinStoreActivity, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.progressBar.setVisibility(View.GONE)
                // Handler() binds to the current thread's looper, which is the main one when code
                // 0 arrives through runOnUiThread.
                Handler().postDelayed(SkinStoreTask(activity, 3), 300)
            }

            1 -> activity.progressBar.setVisibility(View.GONE)
            2 -> activity.progressBar.setVisibility(View.GONE)
            3 -> activity.loadInventorySkins()
            4 -> try {
                val currentUser = LCUser.getCurrentUser()
                val token = currentUser?.getString("token")
                if (token != null) {
                    // Recreate the user's skin record with the same owned skins and fall back to the default skin
                    val query = LCQuery<LCObject>("UserSkin")
                    query.whereEqualTo("token", token)
                    val results: List<LCObject> = query.find()
                    val ownedIds: List<String>
                    if (!results.isEmpty()) {
                        val userSkinObj = results[0]
                        // Only String entries are kept and other values in ownedSkinIds are
                        // dropped. A missing list or record means no owned skins.
                        val rawList = userSkinObj.getList("ownedSkinIds")
                        if (rawList != null) {
                            val stringList = ArrayList<String>()
                            for (item in rawList) {
                                if (item is String) {
                                    stringList.add(item)
                                }
                            }
                            ownedIds = stringList
                        } else {
                            ownedIds = emptyList()
                        }
                    } else {
                        ownedIds = emptyList()
                    }
                    // The new record is saved before the old ones go, so a failed save loses nothing
                    val userSkinObj = LCObject("UserSkin")
                    userSkinObj.put("token", token)
                    userSkinObj.put("ownedSkinIds", ownedIds)
                    userSkinObj.save()
                    // Every earlier record with this token is deleted, so only the new one
                    // remains.
                    for (obj in results) {
                        obj.delete()
                    }
                    Thread.sleep(300)
                    // Setting the default skin and clearing the cache makes the next loadSkins
                    // query the server again.
                    SkinManager.currentSkin = SkinManager.defaultSkin
                    SkinManager.clearCache()
                    activity.runOnUiThread(SkinStoreTask(activity, 0))
                } else {
                    activity.runOnUiThread(SkinStoreTask(activity, 1))
                }
            } catch (e: Exception) {
                Log.e("SkinStoreActivity", "取消皮肤失败", e)
                // Any failure in the lookup, save or deletes ends here and only hides the progress
                // bar.
                activity.runOnUiThread(SkinStoreTask(activity, 2))
            }

            5 -> {
                activity.skinAdapter.notifyDataSetChanged()
                activity.progressBar.setVisibility(View.GONE)
                activity.recyclerView.setVisibility(View.VISIBLE)
            }

            6 -> {
                activity.skinAdapter.notifyDataSetChanged()
                activity.progressBar.setVisibility(View.GONE)
                activity.recyclerView.setVisibility(View.VISIBLE)
            }

            else -> Toast.makeText(activity, "金币不足，无法购买", Toast.LENGTH_SHORT).show()
        }
    }
}
