/*
 * Parses color strings by trying, in order, Android hex, rgba(), rgb() and short hex. The first
 * parser that returns non-null wins; each parser turns any exception into null.
 */
package ru.velnevan.app.utils

import android.graphics.Color

/**
 * A null or unrecognized string falls through all four parsers and yields null.
 */
fun String?.tryParseColor() = parseHexToInt()
    ?: parseRGBAToInt()
    ?: parseRGBToInt()
    ?: parseShortHex()

fun String.parseColor() = tryParseColor()
    ?: throw IllegalArgumentException("Unknown color format: $this")

@JvmName("parseColorOf")
fun parseColor(color: String) = color.parseColor()

private fun String?.parseHexToInt(): Int? = try {
    Color.parseColor(this)
} catch (ex: Exception) {
    null
}

/**
 * Alpha is a fraction scaled to 0..255 and placed first for #AARRGGBB. For example,
 * "rgba(255,0,0,0.5)" becomes "#7fff0000".
 */
private fun String?.parseRGBAToInt(): Int? = try {
    this?.removeSurrounding("rgba(", ")")
        ?.split(",")
        ?.map { it.toFloat() }
        ?.run {
            String.format(
                "#%02x%02x%02x%02x",
                (this[3] * 255).toInt(),
                this[0].toInt(),
                this[1].toInt(),
                this[2].toInt()
            )
                .parseHexToInt()
        }
} catch (ex: Exception) {
    null
}

private fun String?.parseRGBToInt(): Int? = try {
    this?.removeSurrounding("rgb(", ")")
        ?.split(",")
        ?.map { it.toFloat() }
        ?.run {
            // Full opacity is fixed by the FF prefix.
            String.format(
                "#FF%02x%02x%02x",
                this[0].toInt(),
                this[1].toInt(),
                this[2].toInt()
            )
                .parseHexToInt()
        }
} catch (ex: Exception) {
    null
}

/**
 * Each digit is doubled, so "#f0a" becomes "#ff00aa". Full hex never reaches here because
 * parseHexToInt runs first.
 */
private fun String?.parseShortHex(): Int? = try {
    if (this?.startsWith("#") == true) {
        val decodedColor = removePrefix("#")
            .fold("#") { acc, char -> "$acc$char$char" }
            .let { Color.parseColor(it) }
        decodedColor
    } else
        null
} catch (ex: Exception) {
    null
}
