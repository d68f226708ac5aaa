/*
 * Binds data to the view with id widget, cast to Widget; any other view makes the cast throw.
 */
package ru.velnevan.app.base.widgets

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R

open class ItemHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {

    open fun setData(item: ItemData) = itemView.findViewById<android.view.View>(R.id.widget)
            .run { this as Widget }
            .setData(item)

}
