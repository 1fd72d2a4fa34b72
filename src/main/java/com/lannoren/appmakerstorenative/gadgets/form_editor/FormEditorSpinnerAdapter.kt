/*
 * Adapts a list of FormEditorSelectOption records for an Android spinner, showing each option's
 * title in the selected-item view and reporting the option's own id as the row id. A ViewHolder
 * kept in the view tag saves looking up the TextView again when a row is recycled.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.lannoren.appmakerstorenative.data.realm.FormEditorSelectOption

/**
 * The layout passed to ArrayAdapter is used only by the inherited drop-down rows, which show each
 * option's toString(), because getView is replaced below.
 */
class FormEditorSpinnerAdapter(context: Context, objects: List<FormEditorSelectOption>) : ArrayAdapter<FormEditorSelectOption>(context, android.R.layout.simple_dropdown_item_1line, objects) {
    private class ViewHolder {
        internal var textView: TextView? = null
    }

    override fun getItemId(position: Int): Long {
        return getItem(position)!!.id.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder

        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)

            holder = ViewHolder()
            holder.textView = view!!.findViewById(android.R.id.text1)

            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        holder.textView!!.text = getItem(position)!!.title

        return view!!
    }
}
