package ru.velnevan.app.base.dialogs.single_picker

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

class Presenter(view: View) : MvpPresenter<View>(view) {

    private val items = mutableListOf<DrumRecyclerViewAdapter.Model.Value>()
    private lateinit var initialItem: DrumRecyclerViewAdapter.Model.Value

    fun getItems(): List<DrumRecyclerViewAdapter.Model.Value> = items

    fun setItems(items: List<DrumRecyclerViewAdapter.Model.Value>) {
        this.items.clear()
        this.items.addAll(items)
    }

    fun setInitialPosition(position: Int) {
        // An out-of-range position falls back to the first item; an empty list makes first()
        // throw.
        this.initialItem = items.getOrNull(position) ?: items.first()
    }

    /**
     * Returns -1 if setItems later replaced the list without this item, or if no item was set, as
     * in a popup that the system recreated.
     */
    fun getInitialPosition(): Int = if (::initialItem.isInitialized) this.items.indexOf(this.initialItem) else -1
}
