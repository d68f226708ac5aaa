/*
 * Holds the title, texts and card flag of one description; bioTitle and term default to null.
 */
package ru.velnevan.app.widgets.analyzes.description

import ru.velnevan.app.base.widgets.ItemData

class DescriptionPresModel(
    val title: String,
    val bioTitle: String? = null,
    val term: String? = null,
    val description: String?,
    val isShowCard: Boolean
) : ItemData
