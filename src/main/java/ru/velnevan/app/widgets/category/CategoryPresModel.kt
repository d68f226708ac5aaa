/*
 * Holds the data for one category chip. isSelected sets only its initial selected state.
 */
package ru.velnevan.app.widgets.category

import ru.velnevan.app.base.widgets.ItemData

class CategoryPresModel(val id: Long,
                        val title: String,
                        val imageUrl: String?,
                        val isSelected: Boolean = false) : ItemData {
    /**
     * The callback receives the whole model, not just its id. The default no-op ignores clicks
     * until a callback is assigned.
     */
    var onClick: (model: CategoryPresModel) -> Unit = {}
}
