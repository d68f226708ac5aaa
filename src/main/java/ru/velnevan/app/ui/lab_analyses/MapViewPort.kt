/*
 * Holds a map's visible area as two corners, with latitude and longitude kept as strings.
 */
package ru.velnevan.app.ui.lab_analyses

data class MapViewPort(
    val topLeftCorner: Corner,
    val bottomRightCorner: Corner
) {
    data class Corner(val lat: String, val lng: String)
}
