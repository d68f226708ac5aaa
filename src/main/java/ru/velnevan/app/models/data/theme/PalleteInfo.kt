package ru.velnevan.app.models.data.theme

/**
 * One palette entry: its name (as in THEME_COLORS) and the color string parsed by parseColor.
 */
class PalleteInfo(
    val name: String,
    val color: String
)
