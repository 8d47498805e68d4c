/*
 * Handles clicks from the skin store's dialogs and from a rename dialog, choosing the action by
 * actionType and casting target and payload to the types that action needs. Type 0 reacts to the
 * skin options list, opening either a prefilled edit dialog or a delete confirmation whose
 * positive button is a new listener of type 1. Type 1 deletes the skin after admin and default
 * checks, and type 2 buys it, unlocking it directly when it is free and after a coin check
 * otherwise. Any other type forwards to MainActivity's username-change handler. The delete and buy
 * paths show the store's progress bar before their checks and report every outcome through one
 * result callback.
 */
package com.dorrovio.yuge

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.google.android.material.textfield.TextInputEditText

/**
 * target is typed as KeyEvent.Callback, which both activities and views implement, so it can hold
 * a SkinStoreActivity or an EditText; a target or payload of the wrong type for actionType throws
 * ClassCastException.
 */
class PurchaseListener(
    val target: KeyEvent.Callback,
    val payload: Any,
    val actionType: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, option: Int) {
        val activity = target

        when (actionType) {
            0 -> {
                val activity = activity as SkinStoreActivity
                val skin = payload as Skin
                // option is the index of the tapped list item: 0 edits, 1 asks to delete, and any
                // other index does nothing.
                if (option == 0) {
                    // The preview starts empty and is filled only by this skin's own image or a
                    // new pick, so no other skin's image is saved with the edit.
                    activity.previewBitmap = null
                    val editDialogView = LayoutInflater.from(activity)
                        .inflate(R.layout.dialog_upload_skin, null)

                    val etSkinName =
                        editDialogView.findViewById<TextInputEditText>(R.id.etSkinName)
                    val etSkinDescription =
                        editDialogView.findViewById<TextInputEditText>(R.id.etSkinDescription)
                    val etSkinPrice =
                        editDialogView.findViewById<TextInputEditText>(R.id.etSkinPrice)
                    val ivSkinPreview = editDialogView.findViewById<ImageView>(R.id.ivSkinPreview)
                    val btnPickImage = editDialogView.findViewById<Button>(R.id.btnPickImage)

                    // 预填充当前皮肤信息
                    etSkinName.setText(skin.name)
                    etSkinDescription.setText(skin.description)
                    etSkinPrice.setText(skin.price.toString())

                    // The skin image is loaded through SkinPreviewCallback, which is given the
                    // preview ImageView to fill.
                    SkinManager.loadSkinBitmap(skin,
                        SkinPreviewCallback(
                            activity,
                            ivSkinPreview
                        )
                    )

                    btnPickImage.setOnClickListener(
                        SkinStoreClickListener(activity, 5)
                    )

                    val editDialog = AlertDialog.Builder(activity)
                        .setTitle("修改皮肤")
                        .setView(editDialogView)
                        .setPositiveButton(
                            "保存",
                            SettingsOrSkinEditConfirmListener(
                                etSkinName,
                                etSkinDescription,
                                etSkinPrice,
                                activity,
                                skin,
                                1
                            )
                        )
                        .setNegativeButton("取消", null)
                        .create()

                    editDialog.show()

                    // 保存对话框视图以便后续更新预览
                    activity.dialogView = editDialogView
                } else if (option == 1) {
                    AlertDialog.Builder(activity)
                        .setTitle("删除皮肤")
                        .setMessage("确定要删除皮肤\"${skin.name}\"吗？此操作不可撤销。")
                        .setPositiveButton(
                            "删除",
                            PurchaseListener(activity, skin, 1)
                        )
                        .setNegativeButton("取消", null)
                        .show()
                }
            }

            1 -> {
                val activity = activity as SkinStoreActivity
                val skin = payload as Skin
                activity.progressBar.visibility = View.VISIBLE

                val callback = SkinDeleteResultLambda(activity)
                val currentUser = LCUser.getCurrentUser()
                var isAdmin = false
                // A user without the isAdmin field, or no signed-in user at all, counts as not an
                // admin.
                if (currentUser != null && currentUser.has("isAdmin")) {
                    isAdmin = currentUser.getBoolean("isAdmin")
                }
                // Non-admins and default skins are rejected through the callback before any
                // network request is made.
                if (!isAdmin) {
                    callback.invoke(false, "只有管理员可以删除皮肤")
                } else if (skin.isDefault) {
                    callback.invoke(false, "不能删除默认皮肤")
                } else {
                    // Only when both checks pass is the Skin object fetched by its objectId, and
                    // the result is handed to SaveResultObserver in mode 5 together with the
                    // callback.
                    LCQuery<LCObject>("Skin").getInBackground(skin.objectId)
                        .subscribe(SaveResultObserver(skin, callback, 5))
                }
            }

            2 -> {
                val activity = activity as SkinStoreActivity
                val skin = payload as Skin
                activity.progressBar.visibility = View.VISIBLE

                val callback = SkinPurchaseResultLambda(activity)
                // Checks run in the order owned, signed in, then price, and the first failure ends
                // the purchase through the callback.
                if (skin.isOwned) {
                    callback.invoke(false, "已经拥有该皮肤")
                } else {
                    val currentUser = LCUser.getCurrentUser()
                    if (currentUser == null) {
                        callback.invoke(false, "请先登录")
                    } else {
                        val price = skin.price
                        // A price of 0 or less unlocks the skin without touching coins, so a free
                        // skin goes straight to SkinManager.unlockSkin.
                        if (price <= 0) {
                            SkinManager.unlockSkin(skin, callback)
                        } else {
                            val deductCallback =
                                SkinUnlockHandler(callback, currentUser, skin, activity)
                            if (price <= 0) {
                                deductCallback.invoke(false, "扣除的金币数量必须大于0")
                            } else {
                                // The coin balance is fetched, and CoinDeductLambda receives the
                                // price together with a SkinUnlockHandler that carries the user,
                                // skin and activity for the unlock step.
                                fetchCoins(CoinDeductLambda(price, deductCallback))
                            }
                        }
                    }
                }
            }
            else -> MainActivity.onChangeUsernameConfirmed(
                activity as EditText,
                payload as MainActivity,
                dialog,
                option,
            )
        }
    }
}
