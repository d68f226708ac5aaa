/*
 * Named group of analyses with a picture reference; every field is nullable.
 */
package ru.velnevan.app.models.data.analyzes

class AnalysisGroup(
    val id: Long? = null,
    val name: String? = null,
    val picture: String? = null
)
