/*
 * Describes the two kinds of confirmation rows: an info row with a title, an optional image URL or
 * drawable, and display flags, and a single shared agreement row.
 */
package ru.velnevan.app.ui.confirm_create_order

sealed class OrderItemPresModel {
    data class InfoPresModel(
        val image: String? = null,
        val imageRes: Int? = null,
        val title: String,
        val subTitle: String? = null,
        val isTitleBold: Boolean = false,
        val additionalText: String? = null,
        val doctorDuty: Boolean = false,
        val patient: Boolean = false,
        val clinic: Boolean = false
    ) : OrderItemPresModel()

    object AgreementPresModel : OrderItemPresModel()
}
