/*
 * Serializes TelecheckupStep.Type as the strings research, questionnaire or consultation. Null is
 * written as JSON null, and an unrecognised string is read as null.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import ru.velnevan.app.models.data.telecheckup.TelecheckupStep

class TelecheckupTypeGsonTypeAdapter : TypeAdapter<TelecheckupStep.Type>() {
    override fun write(out: JsonWriter, value: TelecheckupStep.Type?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // This exhaustive when means a new step type fails compilation here until given a string,
        // which read must also list for the value to round-trip.
        val parsed = when (value) {
            TelecheckupStep.Type.RESEARCH -> "research"
            TelecheckupStep.Type.QUESTIONNAIRE -> "questionnaire"
            TelecheckupStep.Type.CONSULTATION -> "consultation"
        }
        out.value(parsed)
    }

    override fun read(jsonReader: JsonReader): TelecheckupStep.Type? {
        // The branch order differs from write but does not matter, since each string maps to
        // exactly one constant. For example, "research" gives RESEARCH.
        return when (jsonReader.nextString()) {
            "consultation" -> TelecheckupStep.Type.CONSULTATION
            "questionnaire" -> TelecheckupStep.Type.QUESTIONNAIRE
            "research" -> TelecheckupStep.Type.RESEARCH
            else -> null
        }
    }
}
