/*
 * Names the two places a price may come from.
 */
package ru.velnevan.app.ui.select_bank_card

enum class PriceSource {
    ORDER,
    PRODUCT
}
