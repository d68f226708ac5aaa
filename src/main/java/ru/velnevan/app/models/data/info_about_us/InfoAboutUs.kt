package ru.velnevan.app.models.data.info_about_us

/**
 * The partner's "about us" content; description is HTML.
 */
class InfoAboutUs(
    val description: String
)
