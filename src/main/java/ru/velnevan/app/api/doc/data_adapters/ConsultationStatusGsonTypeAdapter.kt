/*
 * Translates consultation status constants to and from snake_case wire strings. Every constant
 * maps to exactly one string and back, so a value written here reads back as the same constant.
 * Unrecognised incoming strings collapse to UNKNOWN_STATUS instead of failing.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.velnevan.app.models.data.consultations.ConsultationStatus

class ConsultationStatusGsonTypeAdapter : TypeAdapter<ConsultationStatus>() {

    override fun read(jsonReader: JsonReader): ConsultationStatus {
        // The else branch keeps parsing from failing when the server sends a status this enum
        // lacks. The original string is lost, though: "paused" becomes UNKNOWN_STATUS, and writing
        // that yields "unknown_status", not "paused".
        return when (jsonReader.nextString()) {
            "assistance_active" -> ConsultationStatus.ASSISTANCE_ACTIVE
            "assistance_closed" -> ConsultationStatus.ASSISTANCE_CLOSED
            "assistance_new" -> ConsultationStatus.ASSISTANCE_NEW
            "assistance_open" -> ConsultationStatus.ASSISTANCE_OPEN
            "analyzes_awaiting" -> ConsultationStatus.ANALYZES_AWAITING
            "analyzes_placed" -> ConsultationStatus.ANALYZES_PLACED
            "analyzes_finished" -> ConsultationStatus.ANALYZES_FINISHED
            "canceled" -> ConsultationStatus.CANCELED
            "filled" -> ConsultationStatus.FILLED
            "completed_unsuccessfully" -> ConsultationStatus.COMPLETED_UNSUCCESSFULLY
            "connected" -> ConsultationStatus.CONNECTED
            "new" -> ConsultationStatus.NEW
            "waiting" -> ConsultationStatus.WAITING
            "ended" -> ConsultationStatus.ENDED
            "reworking" -> ConsultationStatus.REWORKING
            "analyzes_canceled" -> ConsultationStatus.ANALYZES_CANCELED
            else -> ConsultationStatus.UNKNOWN_STATUS
        }
    }

    /**
     * The when is used as an expression over the enum, so it must be exhaustive. A new
     * ConsultationStatus constant will not compile until it gets a string here, and it also needs
     * a matching branch in read. Without one, it silently reads back as UNKNOWN_STATUS.
     */
    override fun write(out: JsonWriter, value: ConsultationStatus) {
        val string = when (value) {
            ConsultationStatus.ASSISTANCE_ACTIVE -> "assistance_active"
            ConsultationStatus.ASSISTANCE_CLOSED -> "assistance_closed"
            ConsultationStatus.ASSISTANCE_NEW -> "assistance_new"
            ConsultationStatus.ASSISTANCE_OPEN -> "assistance_open"
            ConsultationStatus.ANALYZES_AWAITING -> "analyzes_awaiting"
            ConsultationStatus.ANALYZES_PLACED -> "analyzes_placed"
            ConsultationStatus.ANALYZES_FINISHED -> "analyzes_finished"
            ConsultationStatus.CANCELED -> "canceled"
            ConsultationStatus.FILLED -> "filled"
            ConsultationStatus.COMPLETED_UNSUCCESSFULLY -> "completed_unsuccessfully"
            ConsultationStatus.CONNECTED -> "connected"
            ConsultationStatus.NEW -> "new"
            ConsultationStatus.WAITING -> "waiting"
            ConsultationStatus.ENDED -> "ended"
            ConsultationStatus.REWORKING -> "reworking"
            ConsultationStatus.ANALYZES_CANCELED -> "analyzes_canceled"
            // "unknown_status" has no named branch in read, but it falls through to else and still
            // returns UNKNOWN_STATUS, so the round trip holds.
            ConsultationStatus.UNKNOWN_STATUS -> "unknown_status"
        }
        out.value(string)
    }
}
