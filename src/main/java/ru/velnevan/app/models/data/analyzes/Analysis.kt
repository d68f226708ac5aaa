/*
 * Summary of one analysis; every field has a default, so absent data stays null.
 */
package ru.velnevan.app.models.data.analyzes

class Analysis(
    val id: Long? = null,
    val name: String? = null,
    val timeToDone: String? = null,
    val biomaterial: Boolean = false,
    val priceFormat: String? = null
)
