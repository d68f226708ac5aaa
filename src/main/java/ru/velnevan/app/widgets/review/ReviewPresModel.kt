/*
 * Immutable data for one review: author, date text, star rating and body.
 */
package ru.velnevan.app.widgets.review

import ru.velnevan.app.base.widgets.ItemData

class ReviewPresModel(
    val owner: Owner,
    val date: String,
    val rating: Float,
    val text: String
) : ItemData {

    data class Owner(val avatar: String?, val name: String)

}
