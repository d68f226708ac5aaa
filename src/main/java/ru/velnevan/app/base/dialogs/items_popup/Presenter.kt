/*
 * Keeps the item groups until onCreate, then hands them to the view; groups stored after onCreate
 * are not shown by this presenter.
 */
package ru.velnevan.app.base.dialogs.items_popup

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

class Presenter(view: View): MvpPresenter<View>(view) {

    private var dialogs: List<DialogItemsGroup>? = null

    override fun onCreate() {
        dialogs?.let {
            view?.setDialogItems(it)
        }
    }

    fun setDialogs(items : List<DialogItemsGroup>) {
        dialogs = items
    }
}
