/*
 * Lists the kinds of order; BasketServiceImpl picks its result text by this value.
 */
package ru.velnevan.app.models.services.basket

enum class OrderType {
    DUTY_APPOINTMENT,
    APPOINTMENT,
}
