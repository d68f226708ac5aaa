/*
 * Links the ColorCodes enum to two outside forms. THEME_COLORS gives the color name used to look a
 * color up, and getThemeColorCodeById turns a numeric id into a code. Both cover all 29 enum
 * values.
 */
package ru.velnevan.app.models.data.theme

/**
 * Keys POLLAR1 to POLLAR7 map to names spelled "polar". The theme extensions pass these strings
 * straight to ThemeRepository.findColor, so changing a string changes which color is found.
 */
val THEME_COLORS = mapOf(
    ColorCodes.LEAD1 to "lead 1",
    ColorCodes.LEAD2 to "lead 2",
    ColorCodes.LEAD3 to "lead 3",
    ColorCodes.LEAD4 to "lead 4",
    ColorCodes.COAL1 to "coal 1",
    ColorCodes.COAL2 to "coal 2",
    ColorCodes.COAL3 to "coal 3",
    ColorCodes.COAL4 to "coal 4",
    ColorCodes.COAL5 to "coal 5",
    ColorCodes.COAL6 to "coal 6",
    ColorCodes.COAL7 to "coal 7",
    ColorCodes.COAL8 to "coal 8",
    ColorCodes.POLLAR1 to "polar 1",
    ColorCodes.POLLAR2 to "polar 2",
    ColorCodes.POLLAR3 to "polar 3",
    ColorCodes.POLLAR4 to "polar 4",
    ColorCodes.POLLAR5 to "polar 5",
    ColorCodes.POLLAR6 to "polar 6",
    ColorCodes.POLLAR7 to "polar 7",
    ColorCodes.COLOR1 to "color 1",
    ColorCodes.COLOR2 to "color 2",
    ColorCodes.COLOR3 to "color 3",
    ColorCodes.COLOR4 to "color 4",
    ColorCodes.ACCENT1 to "accent 1",
    ColorCodes.ACCENT2 to "accent 2",
    ColorCodes.ACCENT3 to "accent 3",
    ColorCodes.ACCENT4 to "accent 4",
    ColorCodes.ACCENT5 to "accent 5",
    ColorCodes.ACCENT6 to "accent 6"
)

/**
 * The same as getThemeColorCodeById below, called on the id.
 */
@JvmName("getThemeColorCodeByIdOf")
fun Int.getThemeColorCodeById(): ColorCodes? = getThemeColorCodeById(this)

/**
 * Ids follow neither enum order nor family order. For example, 19 gives COLOR2 and 20 gives
 * COLOR1, LEAD4 sits at 25 between ACCENT3 and ACCENT4, and COLOR4 comes last at 29. Any id
 * outside 1 to 29, including 0 and negatives, returns null.
 */
fun getThemeColorCodeById(code: Int): ColorCodes? {
    return when (code) {
        1 -> ColorCodes.LEAD1
        2 -> ColorCodes.LEAD2
        3 -> ColorCodes.LEAD3
        4 -> ColorCodes.COAL1
        5 -> ColorCodes.COAL2
        6 -> ColorCodes.COAL3
        7 -> ColorCodes.COAL4
        8 -> ColorCodes.COAL5
        9 -> ColorCodes.COAL6
        10 -> ColorCodes.COAL7
        11 -> ColorCodes.COAL8
        12 -> ColorCodes.POLLAR1
        13 -> ColorCodes.POLLAR2
        14 -> ColorCodes.POLLAR3
        15 -> ColorCodes.POLLAR4
        16 -> ColorCodes.POLLAR5
        17 -> ColorCodes.POLLAR6
        18 -> ColorCodes.POLLAR7
        19 -> ColorCodes.COLOR2
        20 -> ColorCodes.COLOR1
        21 -> ColorCodes.COLOR3
        22 -> ColorCodes.ACCENT1
        23 -> ColorCodes.ACCENT2
        24 -> ColorCodes.ACCENT3
        25 -> ColorCodes.LEAD4
        26 -> ColorCodes.ACCENT4
        27 -> ColorCodes.ACCENT5
        28 -> ColorCodes.ACCENT6
        29 -> ColorCodes.COLOR4
        else -> null
    }
}
