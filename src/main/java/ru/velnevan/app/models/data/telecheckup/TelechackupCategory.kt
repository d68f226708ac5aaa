package ru.velnevan.app.models.data.telecheckup

/**
 * A category a telecheckup belongs to; the first one's name is shown on its card.
 */
class TelechackupCategory(
    val name: String
)
