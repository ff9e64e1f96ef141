/*
 * Styles the spinner that lists MountMode values for DuressV3Activity. The closed view and each
 * dropdown row reuse the TextView built by ArrayAdapter, then get a fixed text colour, the
 * activity's light typeface, 14sp text and dp-scaled padding. Dropdown rows also get a solid
 * background and taller vertical padding.
 */
package com.selsavex.duress.v3

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class DuressV3SpinnerAdapter(
    val activity: DuressV3Activity,
    values: List<MountMode>
) : ArrayAdapter<MountMode>(activity, android.R.layout.simple_spinner_dropdown_item, values) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast holds because the platform spinner dropdown item layout is a TextView at its
        // root.
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(-855055)
        view.typeface = activity.ui.lightTypeface
        view.textSize = 14f
        view.setPadding(activity.ui.dp(12), activity.ui.dp(12), activity.ui.dp(12), activity.ui.dp(12))
        return view
    }
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(-855055)
        view.typeface = activity.ui.lightTypeface
        view.textSize = 14f
        view.setBackgroundColor(-14012621)
        view.setPadding(activity.ui.dp(12), activity.ui.dp(14), activity.ui.dp(12), activity.ui.dp(14))
        return view
    }
}
