/*
 * Record with id, photo, name and relationship text, attached to an order.
 */
package ru.velnevan.app.models.data.analyzes

class Emc(
    val id: Long? = null,
    val photo: String? = null,
    val name: String? = null,
    val relationShip: String? = null
)
