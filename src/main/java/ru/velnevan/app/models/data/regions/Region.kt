package ru.velnevan.app.models.data.regions

/**
 * A region the user can pick; name is shown in the picker and id is sent back to the server.
 */
class Region(
    val id: Long,
    val name: String
)
