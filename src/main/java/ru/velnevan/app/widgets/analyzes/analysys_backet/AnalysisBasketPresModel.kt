/*
 * Carries one basket entry's id and display strings, plus the callbacks that widgets call with
 * that id.
 */
package ru.velnevan.app.widgets.analyzes.analysys_backet

import ru.velnevan.app.base.widgets.ItemData

class AnalysisBasketPresModel(
    val id: Long,
    val name: String?,
    val price: String?,
    val timeToDone: String? = null
) : ItemData {
    /**
     * Both callbacks default to no-ops, so a widget can be clicked before the owner assigns
     * handlers.
     */
    var onClick: (Long) -> Unit = {}
    var onClickDelete: (Long) -> Unit = {}
}
