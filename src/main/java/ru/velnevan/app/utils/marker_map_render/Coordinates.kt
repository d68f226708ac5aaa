/*
 * Holds a latitude/longitude pair that is compared and copied by value.
 */
package ru.velnevan.app.utils.marker_map_render

data class Coordinates(
    val lat:Double,
    val long:Double
)
