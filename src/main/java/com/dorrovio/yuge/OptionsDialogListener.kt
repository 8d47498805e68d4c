/*
 * Handles the positive button of two dialogs, chosen by kind. Kind 0 hands a settings dialog's
 * switches to MainActivity. Any other kind validates a skin upload form and, if it passes, stores
 * the values on SkinStoreActivity and starts the upload.
 */
package com.dorrovio.yuge

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText

class OptionsDialogListener(
    private val firstInput: KeyEvent.Callback,
    private val secondInput: TextView,
    private val thirdInput: TextView,
    private val activity: KeyEvent.Callback,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                // In kind 0 the parameters change roles: firstInput is the MainActivity, and
                // activity is the skin rotation switch.
                firstInput as MainActivity
                MainActivity.onSettingsConfirmed(
                    activity = firstInput, soundSwitch = secondInput as Switch,
                    bgmSwitch = thirdInput as Switch, skinRotationSwitch = activity as Switch,
                    dialog = d, which = which
                )
            }
            else -> {
                activity as SkinStoreActivity
                firstInput as TextInputEditText
                val name = firstInput.text.toString().trim()
                secondInput as TextInputEditText
                val desc = secondInput.text.toString().trim()
                thirdInput as TextInputEditText
                val priceStr = thirdInput.text.toString().trim()
                // Fields are trimmed first, so whitespace-only input counts as empty. The
                // description may be empty.
                if (name.isEmpty() || priceStr.isEmpty()) {
                    Toast.makeText(activity, "请填写名称和价格", Toast.LENGTH_SHORT).show()
                    return
                }
                // "  30 " parses to 30. Decimals such as "12.5", or values outside Int range, show
                // a toast and return.
                val price = try {
                    priceStr.toInt()
                } catch (e: NumberFormatException) {
                    Toast.makeText(activity, "价格必须是数字", Toast.LENGTH_SHORT).show()
                    return
                }
                if (activity.previewBitmap == null) {
                    Toast.makeText(activity, "请选择皮肤图片", Toast.LENGTH_SHORT).show()
                    return
                }
                // Only when all three checks pass are the values copied onto the activity before
                // uploadSkin runs.
                activity.uploadName = name
                activity.uploadDescription = desc
                activity.uploadPrice = price
                activity.uploadSkin(price = price, name = name, description = desc)
            }
        }
    }
}
