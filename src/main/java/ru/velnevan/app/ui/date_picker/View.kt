/*
 * Redraws the picker's year, month and day drums; each selectedItemPosition is the selected
 * value's index in items plus one, so 0 when it is absent.
 */
package ru.velnevan.app.ui.date_picker

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

interface View {

    fun refreshYearsItems(
        items: List<DrumRecyclerViewAdapter.Model>,
        selectedItemPosition: Int
    )

    fun refreshMonthsItems(
        items: List<DrumRecyclerViewAdapter.Model>,
        selectedItemPosition: Int
    )

    fun refreshDaysItems(
        items: List<DrumRecyclerViewAdapter.Model>,
        selectedItemPosition: Int
    )

}
