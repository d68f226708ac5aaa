/*
 * Id and name of one research item listed in an order.
 */
package ru.velnevan.app.models.data.analyzes

class Researches(
    val id: Long? = null,
    val name: String? = null
)
