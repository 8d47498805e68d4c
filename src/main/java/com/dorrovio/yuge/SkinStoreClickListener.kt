/*
 * Handles the skin store's buttons by action code: close the store, switch between tab 0 and tab
 * 1, open the upload dialog, or launch the gallery picker. The upload dialog's pick-image button
 * calls back into this class with code 4. Its confirm button hands the three text fields to
 * OptionsDialogListener. Any code above 4 acts like 4.
 */
package com.dorrovio.yuge

import android.app.Dialog
import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText

class SkinStoreClickListener(private val activity: SkinStoreActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                AppSession.playButtonSound(activity)
                activity.finish()
            }

            1 -> {
                AppSession.playButtonSound(activity)
                // A tab switch is skipped when that tab is already shown.
                if (activity.tabIndex != 0) activity.selectTab(0)
            }

            2 -> {
                AppSession.playButtonSound(activity)
                if (activity.tabIndex != 1) activity.selectTab(1)
            }

            3 -> {
                AppSession.playButtonSound(activity)
                // A new upload starts without an image, so no image picked earlier or loaded for an
                // edit is uploaded again.
                activity.previewBitmap = null
                val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_upload_skin, null)
                val etName = dialogView.findViewById<TextInputEditText>(R.id.etSkinName)
                val etDescription = dialogView.findViewById<TextInputEditText>(R.id.etSkinDescription)
                val etPrice = dialogView.findViewById<TextInputEditText>(R.id.etSkinPrice)
                val ivPreview = dialogView.findViewById<ImageView>(R.id.ivSkinPreview)
                val btnPickImage: Button = dialogView.findViewById(R.id.btnPickImage)
                // Code 4 starts the picker; the chosen image arrives in the activity's result
                // handler under REQUEST_IMAGE_PICK.
                btnPickImage.setOnClickListener(SkinStoreClickListener(activity, 4))
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("上传皮肤")
                builder.setView(dialogView)
                builder.setPositiveButton("上传", OptionsDialogListener(etName, etDescription, etPrice, activity, 1))
                // A null listener lets the negative button just close the dialog.
                builder.setNegativeButton("取消", null)
                val dialog: Dialog = builder.create()
                dialog.show()
                // Each new upload dialog replaces activity.dialogView with its own view.
                activity.dialogView = dialogView
            }

            4 -> {
                AppSession.playButtonSound(activity)
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                activity.startActivityForResult(intent, SkinStoreActivity.REQUEST_IMAGE_PICK)
            }

            else -> {
                AppSession.playButtonSound(activity)
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                activity.startActivityForResult(intent, SkinStoreActivity.REQUEST_IMAGE_PICK)
            }
        }
    }
}
