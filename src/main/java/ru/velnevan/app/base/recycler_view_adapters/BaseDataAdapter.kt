/*
 * Base RecyclerView adapter that copies each new list into a private one, redraws every row, and
 * reports that list's size as the item count.
 */
package ru.velnevan.app.base.recycler_view_adapters

import androidx.recyclerview.widget.RecyclerView

abstract class BaseDataAdapter<T, VH : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<VH>() {

    private val items: MutableList<T> = mutableListOf()
    val data: List<T>
        get() = items

    open fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size
}
