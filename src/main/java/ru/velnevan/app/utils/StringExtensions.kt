package ru.velnevan.app.utils

import java.security.MessageDigest

/**
 * Lowercase hex SHA-256 of the string's UTF-8 bytes.
 */
fun String.sha256(): String =
    MessageDigest.getInstance("SHA-256")
        .digest(toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

/**
 * Strips only spaces, hyphens and parentheses; '+' and other characters stay.
 */
fun String.clearPhone(): String =
    replace(" ", "")
        .replace("-", "")
        .replace("(", "")
        .replace(")", "")

/**
 * Splits the digits into groups of three from the right with spaces: "14300" gives "14 300". A
 * leading minus stays in front.
 */
fun formatPrice(price: String): String {
    val sign = if (price.startsWith("-")) "-" else ""
    val digits = price.removePrefix("-")
    return sign + digits.reversed().chunked(3).joinToString(" ").reversed()
}
