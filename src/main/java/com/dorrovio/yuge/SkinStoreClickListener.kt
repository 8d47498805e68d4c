package com.dorrovio.yuge

import B.z_2
import android.app.Dialog
import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.textfield.TextInputEditText
import f.d_2

class SkinStoreClickListener(private val activity: SkinStoreActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                AppSession.playButtonSound(activity)
                activity.finish()
            }

            1 -> {
                AppSession.playButtonSound(activity)
                if (activity.tabIndex != 0) activity.selectTab(0)
            }

            2 -> {
                AppSession.playButtonSound(activity)
                if (activity.tabIndex != 1) activity.selectTab(1)
            }

            3 -> {
                AppSession.playButtonSound(activity)
                val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_upload_skin, null)
                val etName = dialogView.findViewById<TextInputEditText>(R.id.etSkinName)
                val etDescription = dialogView.findViewById<TextInputEditText>(R.id.etSkinDescription)
                val etPrice = dialogView.findViewById<TextInputEditText>(R.id.etSkinPrice)
                val ivPreview = dialogView.findViewById<ImageView>(R.id.ivSkinPreview)
                val btnPickImage: Button = dialogView.findViewById(R.id.btnPickImage)
                btnPickImage.setOnClickListener(SkinStoreClickListener(activity, 4))
                val builder: z_2 = z_2(activity)
                val params = builder.b as d_2
                params.d = "上传皮肤"
                params.q = dialogView
                builder.e("上传", OptionsDialogListener(etName, etDescription, etPrice, activity, 1))
                builder.d("取消", null)
                val dialog: Dialog = builder.a()
                dialog.show()
                activity.dialogView = dialogView
            }

            4 -> {
                AppSession.playButtonSound(activity)
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                activity.startActivityForResult(intent, 1001)
            }

            else -> {
                AppSession.playButtonSound(activity)
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                activity.startActivityForResult(intent, 1001)
            }
        }
    }
}
