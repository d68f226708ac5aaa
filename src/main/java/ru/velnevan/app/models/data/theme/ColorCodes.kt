/*
 * Enumerates the theme color slots, which THEME_COLORS turns into color names.
 */
package ru.velnevan.app.models.data.theme

enum class ColorCodes {
    LEAD1, LEAD2, LEAD3, LEAD4,
    COAL1, COAL2, COAL3, COAL4, COAL5, COAL6, COAL7, COAL8,
    POLLAR1, POLLAR2, POLLAR3, POLLAR4, POLLAR5, POLLAR6, POLLAR7,
    COLOR1, COLOR2, COLOR3, COLOR4,
    ACCENT1, ACCENT2, ACCENT3, ACCENT4, ACCENT5, ACCENT6
}
