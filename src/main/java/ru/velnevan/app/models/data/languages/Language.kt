package ru.velnevan.app.models.data.languages

/**
 * A language the server offers; code is the locale code stored as the selected locale.
 */
class Language(
    val code: String,
    val name: String
)
