/*
 * Extensions that give a RecyclerView a linear layout manager in one orientation and then attach
 * the adapter.
 */
package ru.velnevan.app.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.tuneVertical(adapter: RecyclerView.Adapter<*>, reverse: Boolean = false) {
    // reverse sets reverseLayout, which lays items out from the end.
    this.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, reverse)
    this.adapter = adapter
}

fun RecyclerView.tuneHorizontal(adapter: RecyclerView.Adapter<*>, reverse: Boolean = false) {
    this.layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, reverse)
    this.adapter = adapter
}
