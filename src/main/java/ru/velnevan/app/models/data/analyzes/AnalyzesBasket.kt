/*
 * Basket contents with the total both as a number and as display text.
 */
package ru.velnevan.app.models.data.analyzes

class AnalyzesBasket(
    val items: List<Analysis>? = null,
    val totalPriceFormat: String? = null,
    val totalPrice: Int? = null,
    val currency: String? = null
)
