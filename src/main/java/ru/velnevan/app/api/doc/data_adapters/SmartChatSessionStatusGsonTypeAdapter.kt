/*
 * Encodes SmartChatSessionStatus as the JSON numbers 1, 2 and 3 and decodes them back, so the wire
 * form is numeric rather than a string.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import ru.velnevan.app.models.data.chat.smart.SmartChatSessionStatus

class SmartChatSessionStatusGsonTypeAdapter : TypeAdapter<SmartChatSessionStatus>() {
    override fun write(out: JsonWriter, value: SmartChatSessionStatus) {
        val stringified = when (value) {
            // The Long literals select JsonWriter.value(long), so the output is a bare number, not
            // a quoted string.
            SmartChatSessionStatus.NEXT_QUESTION -> 1L
            SmartChatSessionStatus.LAST_QUESTION -> 2L
            SmartChatSessionStatus.SESSION_COMPLETED -> 3L
        }
        out.value(stringified)
    }

    override fun read(jsonReader: JsonReader): SmartChatSessionStatus {
        // Any number outside 1..3 throws. For example, 4 ends in IllegalArgumentException, not
        // null.
        val status = jsonReader.nextInt()
        return when (status) {
            1 -> SmartChatSessionStatus.NEXT_QUESTION
            2 -> SmartChatSessionStatus.LAST_QUESTION
            3 -> SmartChatSessionStatus.SESSION_COMPLETED
            else -> throw IllegalArgumentException("Unknown session type $status")
        }
    }
}
