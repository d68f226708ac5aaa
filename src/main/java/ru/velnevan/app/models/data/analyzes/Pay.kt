/*
 * Payment card data for an order; the total is a Long here, not an Int.
 */
package ru.velnevan.app.models.data.analyzes

class Pay(
    val cardNumber: String? = null,
    val cardType: String? = null,
    val totalPrice: Long? = null,
    val totalPriceFormat: String? = null,
    val currency: String? = null,
    val icon: String? = null
)
