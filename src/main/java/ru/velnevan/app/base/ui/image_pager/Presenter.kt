/*
 * Builds the one-based page title and sends it to the view if one is present: position 2 with 5
 * URLs gives "3 из 5".
 */
package ru.velnevan.app.base.ui.image_pager

import ru.velnevan.app.base.mvp.MvpPresenter

class Presenter(view: View, private val urls: Array<String>, private val selectedPosition: Int) : MvpPresenter<View>(view) {

    override fun onCreate() = changePageNumber(selectedPosition)

    fun changePageNumber(selectPosition: Int) {
        getView()?.resetTitle(
            "${selectPosition + 1} из ${urls.size}"
        )
    }

}
