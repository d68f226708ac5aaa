/*
 * Base class for basket orders that carries the kind createOrder checks.
 */
package ru.velnevan.app.models.services.basket

abstract class Order(val orderType: OrderType)
