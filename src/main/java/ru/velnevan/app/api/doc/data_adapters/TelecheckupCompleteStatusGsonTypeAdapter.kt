/*
 * Serializes TelecheckupStep.CompleteStatus as the strings complete, current and next. A null
 * value is written as JSON null, and any other string is read as null.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import ru.velnevan.app.models.data.telecheckup.TelecheckupStep

class TelecheckupCompleteStatusGsonTypeAdapter : TypeAdapter<TelecheckupStep.CompleteStatus>() {
    override fun write(out: JsonWriter, value: TelecheckupStep.CompleteStatus?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // This exhaustive when means a new status fails compilation here until it is given a
        // string, which read must also list.
        val parsed = when (value) {
            TelecheckupStep.CompleteStatus.COMPLETE -> "complete"
            TelecheckupStep.CompleteStatus.CURRENT -> "current"
            TelecheckupStep.CompleteStatus.NEXT -> "next"
        }
        out.value(parsed)
    }

    override fun read(jsonReader: JsonReader): TelecheckupStep.CompleteStatus? {
        // An unknown string still consumes its token and returns null, so the enclosing object
        // keeps parsing with this field null.
        return when (jsonReader.nextString()) {
            "complete" -> TelecheckupStep.CompleteStatus.COMPLETE
            "current" -> TelecheckupStep.CompleteStatus.CURRENT
            "next" -> TelecheckupStep.CompleteStatus.NEXT
            else -> null
        }
    }
}
