/*
 * Converts Joda LocalDateTime values to and from strings. It formats with one fixed pattern and
 * parses by trying a list of candidate patterns in order.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

class JodaLocalDateTimeGsonTypeAdapter(
    private val writePattern: String,
    private val readPatterns: List<String>
) : TypeAdapter<LocalDateTime>() {

    /**
     * Writing is fixed to writePattern, whatever pattern the value was originally parsed with.
     */
    override fun write(out: JsonWriter, value: LocalDateTime) {
        out.value(value.toString(DateTimeFormat.forPattern(writePattern)))
    }

    override fun read(jsonReader: JsonReader): LocalDateTime? {
        val string = jsonReader.nextString()
        var dateTime: LocalDateTime? = null
        // The patterns are tried in list order, and parse errors are swallowed so the next pattern
        // gets a chance. Order matters when the same text could match two patterns.
        for (pattern in readPatterns) {
            try {
                dateTime = LocalDateTime.parse(string, DateTimeFormat.forPattern(pattern))
            } catch (e: Exception) {
                // ignore
            }
            if (dateTime != null) {
                break
            }
        }
        // Returns null when no pattern matches, rather than failing the whole response.
        return dateTime
    }
}
