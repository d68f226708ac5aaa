/*
 * Minimal product reference holding only its id, order id and name.
 */
package ru.velnevan.app.models.data.product

class ProfileProduct(
    val id: Long,
    val orderId: Long,
    val name: String?
)
