/*
 * Describes one metro station with optional name, travel time and color text; as a data class it
 * compares by value.
 */
package ru.velnevan.app.models.data.labaratory

data class MetroStation(
    val name: String?,
    val wayTime: String?,
    val color: String?
)
