/*
 * Binds a paged list of templates to rows and forwards taps to two callbacks that the owning
 * screen sets; until they are set, both do nothing. DIFF lets the paged list tell unchanged,
 * changed and different rows apart when a new list arrives.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate

/**
 * Rows of templates: the text opens the template, the remove control removes it.
 */
class NotificatorTemplateAdapter(private val context: Context) : PagedListAdapter<NotificatorTemplate, NotificatorTemplateAdapter.ViewHolder>(DIFF) {
    private var removeUnit: (NotificatorTemplate) -> Unit = {}
    private var itemClickUnit: (NotificatorTemplate) -> Unit = {}

    fun setRemoveUnit(unit: (NotificatorTemplate) -> Unit) {
        removeUnit = unit
    }

    fun setItemClickUnit(unit: (NotificatorTemplate) -> Unit) {
        itemClickUnit = unit
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notificator_template, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val template = getItem(position)
        holder.text.text = template.text
        // The listeners are set again on every bind and capture the template bound now, so a
        // recycled holder acts on its current row.
        holder.itemView.setOnClickListener { itemClickUnit(template) }
        holder.remove.setOnClickListener { removeUnit(template) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tvText)
        val remove: View = view.findViewById(R.id.btnRemove)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<NotificatorTemplate>() {
            // Rows with the same id count as the same template even if the text changed.
            override fun areItemsTheSame(oldItem: NotificatorTemplate, newItem: NotificatorTemplate) = oldItem.id == newItem.id
            // Only the text is compared, so a change of url or gadgetId alone does not rebind the
            // row.
            override fun areContentsTheSame(oldItem: NotificatorTemplate, newItem: NotificatorTemplate) = oldItem.text == newItem.text
        }
    }
}
