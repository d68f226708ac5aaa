/*
 * Holds the prices returned after a slot is added to the basket, plus a free flag.
 */
package ru.velnevan.app.models.services.basket

class BasketInfo(
    val price: Int,
    val discountPrice: Int,
    val isFree: Boolean
)
