/*
 * Keeps two lists of values and the starting item chosen in each. setItems must run before
 * setInitialPosition, which reads the lists, and both must run before the initial positions are
 * read.
 */
package ru.velnevan.app.base.dialogs.range_picker

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

class Presenter(view: View) : MvpPresenter<View>(view) {

    private lateinit var firstInitialItem: DrumRecyclerViewAdapter.Model.Value
    private lateinit var secondInitialItem: DrumRecyclerViewAdapter.Model.Value

    private val firstItemsList: MutableList<DrumRecyclerViewAdapter.Model.Value> = mutableListOf()
    private val secondItemsList: MutableList<DrumRecyclerViewAdapter.Model.Value> = mutableListOf()

    fun setItems(
        firstItems: List<DrumRecyclerViewAdapter.Model.Value>,
        secondItems: List<DrumRecyclerViewAdapter.Model.Value>
    ) {
        firstItemsList.clear()
        firstItemsList.addAll(firstItems)
        secondItemsList.clear()
        secondItemsList.addAll(secondItems)
    }

    val firstItems: List<DrumRecyclerViewAdapter.Model.Value> get() = firstItemsList
    val secondItems: List<DrumRecyclerViewAdapter.Model.Value> get() = secondItemsList

    fun setInitialPosition(firstPosition: Int, secondPosition: Int) {
        // An out-of-range first position falls back to the first value, and a second one to the
        // last: with 5 second values, position 7 picks index 4. An empty list throws
        // NoSuchElementException.
        firstInitialItem = firstItemsList.getOrNull(firstPosition) ?: firstItemsList.first()
        secondInitialItem = secondItemsList.getOrNull(secondPosition) ?: secondItemsList.last()
    }

    /**
     * Found by equality, so a repeated value gives its earliest index, and -1 if a later setItems
     * dropped it.
     */
    val firstInitialPosition: Int
        get() = firstItemsList.indexOf(firstInitialItem)

    val secondInitialPosition: Int
        get() = secondItemsList.indexOf(secondInitialItem)
}
