/*
 * Result of pricing a basket: the final price as a number and as display text.
 */
package ru.velnevan.app.models.data.analyzes

class BasketCalculate(
    val currency: String? = null,
    val finalPrice: Int? = null,
    val finalPriceFormat: String? = null
)
