/*
 * Shows groups of selectable items in a bottom sheet and reports the one tapped. Groups given to
 * setItems wait in the presenter until its onCreate passes them to setDialogItems. That method
 * wraps each group in a header widget and makes each item's click remember the item and hide the
 * sheet.
 */
package ru.velnevan.app.base.dialogs.items_popup

import android.os.Bundle
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup
import ru.velnevan.app.widgets.select_title.layout.SelectHeaderLayoutWidget

class ItemsPopup : MvpBottomSheetFragment<Presenter>(), View {

    override val presenter by lazy { Presenter(this) }
    override val contentLayoutId: Int = R.layout.p_base_items

    private var rvItems: ListWidget? = null

    private var selectedItem: DialogItem? = null

    var onItemSelected : (DialogItem) -> Unit = {}

    fun setItems(itemsGroup : List<DialogItemsGroup>) {
        presenter.setDialogs(itemsGroup)
    }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        rvItems = view?.findViewById(R.id.rvItems)
    }

    override fun onDestroy() {
        // The choice is reported only here, after the sheet is gone; closing it without a tap
        // reports nothing.
        selectedItem?.let { onItemSelected.invoke(it) }
        super.onDestroy()
    }

    override fun setDialogItems(dialogs : List<DialogItemsGroup>) {
        val items = mutableListOf<WidgetItem>()

        dialogs.forEach {
            it.items.forEach { it.onClick = {
                selectedItem = it
                hide()
            } }
            items.add(SelectHeaderLayoutWidget(it))
        }

        // If initView has not yet found the list, these items are dropped.
        rvItems?.setDataHideProgress(items)
    }
}
