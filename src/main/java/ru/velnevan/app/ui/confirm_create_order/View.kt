/*
 * Declares the operations a confirm-order screen exposes: title, button text, item list, loader,
 * result and booking panel visibility, and lab booking details.
 */
package ru.velnevan.app.ui.confirm_create_order

import ru.velnevan.app.models.data.analyzes.AnalyzesOrder
import ru.velnevan.app.models.services.basket.CreateOrderResults

interface View {

    fun setTitle(title: String)

    fun refreshConfirmOrderInfo(list: List<OrderItemPresModel>)

    fun setTextButton(text: String)

    /**
     * The completion callback defaults to a no-op, so callers may omit it.
     */
    fun setLoaderVisibility(visible: Boolean, completion: () -> Unit = {})

    fun refreshBookResult(model: CreateOrderResults)

    fun setBookResultsViewVisibility(visible: Boolean)

    fun setBookingInfoViewVisibility(visible: Boolean)

    fun showLabBookingInfo(from: AnalyzesOrder)
}
