/*
 * Events the product card screen handles: closing, login, and navigation targets that carry a list
 * of Long values, a product id, a document id with title, or a partner id.
 */
package ru.velnevan.app.ui.main.shop.productcard

sealed class ScreenEvent {
    object Close : ScreenEvent()
    object Login : ScreenEvent()
    class BankCard(val emc: List<Long>) : ScreenEvent()
    class SelectMedcards(val productId: Long) : ScreenEvent()
    class Document(val id: String, val title: String) : ScreenEvent()
    class Documents(val partnerId: Long) : ScreenEvent()
}
