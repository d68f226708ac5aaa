/*
 * Holds the popup's item list and selection state. The first list passed to setItems becomes the
 * default, and its select flags are snapshotted so that reset can restore them. Each change goes
 * back through View.setDialogItemList, which calls setItems and then mapData.
 */
package ru.velnevan.app.base.dialogs.select_item_popup

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.widgets.select_title.DialogItem

class Presenter(
	view: View,
	private val selectionMode: SelectionMode
) : MvpPresenter<View>(view) {
	private var defaultItems: List<DialogItem>? = null
	private var defaultSelection = listOf<Boolean>()

	override fun onCreate() {
		defaultItems()
	}

	private var items = listOf<DialogItem>()

	fun getSelectedItems(): List<DialogItem> = items.filter { it.select }

	// Copies the list only; the items themselves are shared
	private fun cloneItems(items: List<DialogItem>) = arrayListOf<DialogItem>().apply {
		items.forEach { item ->
			add(item)
		}
	}

	fun reset() {
		defaultItems?.let {
			// Items are shared objects, so restoring flags by index also changes rows already
			// shown. Both snapshots come from one list, so the indexes line up.
			it.forEachIndexed { index, item -> item.select = defaultSelection[index] }
			items = cloneItems(it)
		}
		view?.setDialogItemList(items)
	}

	fun selectItem(dialogItem: DialogItem) {
		items.forEach { item ->
			when (selectionMode) {
				// In SINGLE mode, selecting id 2 among ids 1, 2 and 3 leaves only 2 selected. In
				// MULTIPLE mode, only the matching item's flag flips.
				SelectionMode.SINGLE -> item.select = item.id == dialogItem.id
				SelectionMode.MULTIPLE -> {
					if (item.id == dialogItem.id) {
						item.select = !item.select
					}
				}
			}
		}
		view?.setDialogItemList(items)
	}

	fun setItems(items: List<DialogItem>) {
		if (defaultItems == null) {
			defaultItems = cloneItems(items)
			defaultSelection = items.map { it.select }
		}
		this.items = items
		view?.mapData(items)
	}

	private fun defaultItems() {
		defaultItems?.let { view?.mapData(it) }
	}
}
