/*
 * Converts Joda LocalTime values to and from hour:minute strings using one fixed 24-hour pattern.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat

class JodaLocalTimeGsonTypeAdapter : TypeAdapter<LocalTime>() {

    companion object {
        /**
         * Seconds are dropped when writing, so 14:05:30 becomes "14:05".
         */
        private const val PATTERN = "HH:mm"
    }

    override fun write(out: JsonWriter, value: LocalTime) {
        out.value(value.toString(DateTimeFormat.forPattern(PATTERN)))
    }

    override fun read(jsonReader: JsonReader): LocalTime {
        // Text in another shape, such as "14:05:30", throws IllegalArgumentException instead of
        // returning null.
        return LocalTime.parse(jsonReader.nextString(), DateTimeFormat.forPattern(PATTERN))
    }
}
