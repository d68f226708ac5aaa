/*
 * Holds a specialization's id, name and optional photo.
 */
package ru.velnevan.app.models.data.specializations

class Specialization(
    val id: Long,
    val name: String,
    val photo: String?
)
