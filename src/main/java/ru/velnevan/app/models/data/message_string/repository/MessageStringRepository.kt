/*
 * Resolves a StringCodes value into its message text.
 */
package ru.velnevan.app.models.data.message_string.repository

import ru.velnevan.app.models.data.message_string.StringCodes

interface MessageStringRepository {
    fun findString(code: StringCodes): String
}
