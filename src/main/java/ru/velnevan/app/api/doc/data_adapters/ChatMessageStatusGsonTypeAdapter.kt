/*
 * Maps chat message status constants to and from short wire strings. Reading knows only "recd" and
 * "read", while writing also produces "sending" and "failed".
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.velnevan.app.models.data.chat.ChatMessage

class ChatMessageStatusGsonTypeAdapter : TypeAdapter<ChatMessage.Status>() {

    override fun read(jsonReader: JsonReader): ChatMessage.Status {
        // Any other string throws, so "sending" or "failed" written by this adapter cannot be read
        // back by it.
        return when (val value = jsonReader.nextString()) {
            "recd" -> ChatMessage.Status.RECEIVED
            "read" -> ChatMessage.Status.READ
            else -> throw IllegalArgumentException("Unknown message status $value")
        }
    }

    /**
     * The when is exhaustive over the enum, so adding a constant will not compile until it gets a
     * string here.
     */
    override fun write(out: JsonWriter, value: ChatMessage.Status) {
        val text = when (value) {
            ChatMessage.Status.RECEIVED -> "recd"
            ChatMessage.Status.READ -> "read"
            ChatMessage.Status.SENDING -> "sending"
            ChatMessage.Status.FAILED -> "failed"
        }
        out.value(text)
    }
}
