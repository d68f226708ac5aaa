/*
 * Amount paired with the currency sign shown beside it.
 */
package ru.velnevan.app.models.data.shop

class Price(
    val value: Float,
    val currencySign: String
)
