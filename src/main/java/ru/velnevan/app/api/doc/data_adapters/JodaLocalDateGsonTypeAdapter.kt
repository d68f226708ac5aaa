/*
 * Converts Joda LocalDate values to and from strings. It writes with a single pattern and reads by
 * trying several patterns in turn.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class JodaLocalDateGsonTypeAdapter(
    private val writePattern: String,
    private val readPatterns: List<String>
) : TypeAdapter<LocalDate>() {

    /**
     * Output always uses writePattern, so a date read with a different pattern is written back in
     * writePattern form.
     */
    override fun write(out: JsonWriter, value: LocalDate) {
        out.value(value.toString(DateTimeFormat.forPattern(writePattern)))
    }

    override fun read(jsonReader: JsonReader): LocalDate? {
        val string = jsonReader.nextString()
        var dateTime: LocalDate? = null
        // The first pattern that parses wins. For example, with ["yyyy-MM-dd", "dd.MM.yyyy"],
        // "05.03.2021" fails the first and parses with the second.
        for (pattern in readPatterns) {
            try {
                dateTime = LocalDate.parse(string, DateTimeFormat.forPattern(pattern))
            } catch (e: Exception) {
                // ignore
            }
            if (dateTime != null) {
                break
            }
        }
        // Returns null, with no exception, when the list is empty or no pattern matches.
        return dateTime
    }
}
