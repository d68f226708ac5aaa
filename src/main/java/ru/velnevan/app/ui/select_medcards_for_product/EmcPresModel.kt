package ru.velnevan.app.ui.select_medcards_for_product

/**
 * One medcard row of the adult or child list. isAdded is null when the server did not say whether
 * the medcard is already attached. checked is var: the row's switch writes the user's choice back,
 * and the presenter sets it when it redraws the lists from its selection.
 */
class EmcPresModel(
    val id: Long,
    val photo: String?,
    val title: String,
    val subTitle: String,
    val isAdded: Boolean? = null,
    var checked: Boolean = false
)
