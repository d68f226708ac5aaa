/*
 * Converts consultation types to and from four wire strings, and rejects any other string on read
 * with an exception.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.velnevan.app.models.data.consultations.ConsultationType

class ConsultationTypeGsonTypeAdapter : TypeAdapter<ConsultationType>() {

    override fun read(jsonReader: JsonReader): ConsultationType {
        // An unrecognised string throws IllegalArgumentException, which fails parsing of the whole
        // response rather than just this field.
        return when (val value = jsonReader.nextString()) {
            "clinic" -> ConsultationType.CLINIC
            "consultation" -> ConsultationType.CONSULTATION
            "laboratory" -> ConsultationType.LABORATORY
            "duty" -> ConsultationType.DUTY_CONSULTATION
            else -> throw IllegalArgumentException("Unknown consultation status: $value")
        }
    }

    override fun write(out: JsonWriter, value: ConsultationType) {
        out.value(
            when (value) {
                ConsultationType.CLINIC -> "clinic"
                ConsultationType.CONSULTATION -> "consultation"
                ConsultationType.LABORATORY -> "laboratory"
                // The wire name is the short "duty", not the constant name, so read and write must
                // change together here.
                ConsultationType.DUTY_CONSULTATION -> "duty"
            }
        )
    }
}
