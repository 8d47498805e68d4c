/*
 * Marks one talent row as selected. The previous row's highlight is cleared and this row turns
 * light blue. The shared refs record the talent and row for the confirm step, and the button is
 * enabled.
 */
package com.dorrovio.yuge

import android.view.View
import android.widget.Button
import kotlin.jvm.internal.Ref

class TalentSelectListener(private val selectedViewRef: Ref.ObjectRef<View?>, private val view: View, private val selectedTalentRef: Ref.ObjectRef<Talent?>, private val talent: Talent?, private val button: Button?) : View.OnClickListener {
    override fun onClick(v: View?) {
        val selectedView = selectedViewRef.element
        if (selectedView != null) {
            selectedView.setBackgroundResource(android.R.color.transparent)
        }
        view.setBackgroundResource(android.R.color.holo_blue_light)
        selectedTalentRef.element = talent
        selectedViewRef.element = view
        button!!.setEnabled(true)
    }
}
