/*
 * Plain value pair of a latitude and a longitude, compared by value.
 */
package ru.velnevan.app.ui.labaratory

data class Coordinates(
    val lat: Double,
    val long: Double
)
