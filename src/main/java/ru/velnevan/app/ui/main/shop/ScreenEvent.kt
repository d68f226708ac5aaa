/*
 * Screen events: a product with its image, a bank card for a product, close, and login.
 */
package ru.velnevan.app.ui.main.shop

sealed class ScreenEvent {

    class Product(val id: Long, val imageUrl: String?) : ScreenEvent()

    class BankCard(val productId: Long) : ScreenEvent()

    object Close : ScreenEvent()

    object Login : ScreenEvent()
}
