/*
 * Converts the consultation channel between the strings "audio" and "video" and a nullable enum,
 * turning anything unrecognised into null.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.velnevan.app.models.data.consultations.ConsultationDetails

class ConsultationDetailsChannelGsonTypeAdapter : TypeAdapter<ConsultationDetails.Channel?>() {

    /**
     * Unknown strings yield null instead of throwing, so a new channel value from the server only
     * drops this field.
     */
    override fun read(jsonReader: JsonReader): ConsultationDetails.Channel? {
        return when (jsonReader.nextString()) {
            "audio" -> ConsultationDetails.Channel.AUDIO
            "video" -> ConsultationDetails.Channel.VIDEO
            else -> null
        }
    }

    override fun write(out: JsonWriter, value: ConsultationDetails.Channel?) {
        out.value(
            when (value) {
                ConsultationDetails.Channel.AUDIO -> "audio"
                ConsultationDetails.Channel.VIDEO -> "video"
                // Passing a null String to JsonWriter.value writes a JSON null.
                null -> null
            }
        )
    }
}
