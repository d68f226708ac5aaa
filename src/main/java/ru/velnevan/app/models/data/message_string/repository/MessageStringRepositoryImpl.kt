/*
 * Looks the code up in MESSAGE_STRINGS and reads the resource through the Context, using
 * default_message when the code has no entry.
 */
package ru.velnevan.app.models.data.message_string.repository

import android.content.Context
import ru.velnevan.app.R
import ru.velnevan.app.models.data.message_string.MESSAGE_STRINGS
import ru.velnevan.app.models.data.message_string.StringCodes

class MessageStringRepositoryImpl(private val context: Context) : MessageStringRepository {

    override fun findString(code: StringCodes): String =
        context.getString(MESSAGE_STRINGS[code] ?: R.string.default_message)
}
