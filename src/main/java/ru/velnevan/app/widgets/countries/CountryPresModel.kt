/*
 * Holds one country's display values; isLast defaults to false, and onClick does nothing until a
 * caller assigns it.
 */
package ru.velnevan.app.widgets.countries

import ru.velnevan.app.base.widgets.ItemData

class CountryPresModel(
    val id: Long,
    val title: String,
    val phoneCode: String,
    val isLast: Boolean = false
) : ItemData {

    var onClick: (item: CountryPresModel) -> Unit = {}

}
