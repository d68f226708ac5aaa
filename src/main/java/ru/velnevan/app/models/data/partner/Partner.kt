/*
 * Clinic entry with a logo that may be null and a flag for the selected one.
 */
package ru.velnevan.app.models.data.partner

class Partner(
    val id: Long,
    val name: String,
    val logo: String?,
    val current: Boolean
)
