/*
 * Holds one doctor row's display data; liked can change after creation, and onLikeClicked does
 * nothing until a caller assigns it.
 */
package ru.velnevan.app.widgets.product.doctor

import android.text.SpannableStringBuilder

import ru.velnevan.app.base.widgets.ItemData

class ProductDoctorPresModel(
    val id: Long,
    val avatar: String?,
    val name: String,
    val rating: Float,
    var liked: Boolean,
    val price: String,
    val nearestSlot: SpannableStringBuilder?
) : ItemData {

    var onLikeClicked: (ProductDoctorPresModel) -> Unit = {}

}
