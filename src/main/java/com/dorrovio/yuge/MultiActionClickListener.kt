package com.dorrovio.yuge

import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.google.android.material.datepicker.m_2
import f.h_2
import j1.d_2
import j1.i_2
import j1.t_2

class MultiActionClickListener(@JvmField val mode: Int, @JvmField val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            3 -> (target as i_2).u()
            2 -> {
                val searchDrawerDialog = target as d_2
                val editText = searchDrawerDialog.i
                if (editText != null) {
                    val text: Editable? = editText.text
                    text?.clear()
                    searchDrawerDialog.q()
                }
            }
            1 -> {
                (target as m_2).z()
                throw NullPointerException()
            }
            0 -> {
                val popupDialog = target as h_2
                popupDialog.dismiss()
            }
            else -> {
                val passwordToggleHelper = target as t_2
                val textView = passwordToggleHelper.f
                if (textView != null) {
                    // toggle password visibility and keep the cursor position
                    val offset = textView.selectionEnd
                    if (passwordToggleHelper.f?.transformationMethod is PasswordTransformationMethod) {
                        passwordToggleHelper.f.transformationMethod = null
                    } else {
                        passwordToggleHelper.f.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                    if (offset >= 0) {
                        passwordToggleHelper.f.setSelection(offset)
                    }
                    passwordToggleHelper.q()
                }
            }
        }
    }
}
