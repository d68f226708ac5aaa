/*
 * Map area given by its top-left and bottom-right corners, with coordinates held as strings.
 */
package ru.velnevan.app.models.data.clinic

data class MapViewPort(
    val topLeftCorner: Corner,
    val bottomRightCorner: Corner
) {
    data class Corner(
        val lat: String,
        val lng: String
    )
}
