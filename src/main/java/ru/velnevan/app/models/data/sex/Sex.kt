package ru.velnevan.app.models.data.sex

/**
 * A sex option from the server: title is shown in the picker, code is sent with the medcard and
 * used to filter relationships.
 */
class Sex(
    val id: Long,
    val title: String,
    val code: String
)
