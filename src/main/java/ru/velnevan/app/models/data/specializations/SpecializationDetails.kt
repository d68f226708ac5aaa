/*
 * Holds extended specialization info; every field other than id may be null.
 */
package ru.velnevan.app.models.data.specializations

class SpecializationDetails(
    val id: Long,
    val name: String?,
    val photo: String?,
    val title: String?,
    val description: String?
)
