/*
 * Shows the item's select options in a spinner and maps the chosen option onto the form's
 * contract. Its id is what gets saved and restored, its title goes into the request, and its
 * correctness flag decides isCorrectAnswered. init must run before the other members, since each
 * of them reads the lateinit spinner.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.data.realm.FormEditorSelectOption
import com.lannoren.appmakerstorenative.gadgets.form_editor.FormEditorSpinnerAdapter

/**
 * A select question: one of the item's options, chosen in a spinner.
 */
class SelectForm(item: RealmFormEditorItem, context: Context) : BaseForm(item, context) {
    private lateinit var spinner: Spinner

    override fun getLayoutResId() = R.layout.fragment_gadget_formeditor_select

    override fun init(rootView: View) {
        spinner = rootView.findViewById(R.id.spinner)
        spinner.adapter = FormEditorSpinnerAdapter(context, item.selectOptions ?: listOf())
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onAnswered?.invoke()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * This is null when the spinner has no selected item, as with an item that has no options. The
     * cast relies on the adapter returning FormEditorSelectOption items.
     */
    private val selected: FormEditorSelectOption? get() = spinner.selectedItem as FormEditorSelectOption?

    override fun restoreValue(value: String) {
        // Matches on the id as text, the same form valueToSave writes. No options or no match
        // gives -1 and leaves the current selection as it is.
        val position = item.selectOptions?.indexOfFirst { it.id.toString() == value } ?: -1
        if (position >= 0) spinner.setSelection(position)
    }

    override val valueToSave: String?
        get() = selected?.id?.toString()

    override fun isValid() = selected != null

    override fun isCorrectAnswered() = selected?.isIs_correct == true

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String>) {
        // Sends the option's title, not the id that valueToSave stores. Nothing selected, or a
        // null title, leaves the field out of the map.
        selected?.title?.let { fields[fieldString] = it }
    }
}
