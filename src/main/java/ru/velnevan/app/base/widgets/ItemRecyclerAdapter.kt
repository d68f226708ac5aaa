/*
 * Backs a RecyclerView with a mutable list of WidgetItem. Each item's res serves as its view type
 * and is inflated as its row layout, so rows that share a layout reuse holders.
 */
package ru.velnevan.app.base.widgets

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

internal class ItemRecyclerAdapter : RecyclerView.Adapter<ItemHolder>() {

    private val itemList = mutableListOf<WidgetItem>()

    fun updateItems(widgetItemList: List<WidgetItem>) {
        itemList.clear()
        itemList.addAll(widgetItemList)
        notifyDataSetChanged()
    }

    fun removeItem(widgetItem: WidgetItem) {
        // indexOf matches by equals and takes the first hit; an item that is not in the list is
        // ignored.
        val index = itemList.indexOf(widgetItem)
        if (index < 0) return
        itemList.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(
            LayoutInflater.from(parent.context)
                    .inflate(viewType, parent, false)
    )

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.setData(itemList[position].itemData)
    }

    override fun getItemViewType(position: Int) = itemList[position].res

    override fun getItemCount() = itemList.size

    fun getAll(): List<WidgetItem> {
        // Returns the backing list itself, so it reflects later updates and removals.
        return itemList
    }
}
