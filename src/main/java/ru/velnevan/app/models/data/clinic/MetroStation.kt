/*
 * Metro station listed for a clinic; any of its fields may be null.
 */
package ru.velnevan.app.models.data.clinic

data class MetroStation(
    val name: String?,
    val wayTime: String?,
    val color: String?
)
