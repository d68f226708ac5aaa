/*
 * Maps Question.Type constants to and from the JSON strings used in question payloads, with one
 * fixed string per constant in each direction, so a written value reads back as the same constant.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import ru.velnevan.app.models.data.chat.smart.Question

class QuestionTypeGsonTypeAdapter : TypeAdapter<Question.Type>() {

    override fun read(jsonReader: JsonReader): Question.Type {
        // This expects a string token, and any string outside the six known ones throws instead of
        // returning null.
        val value = jsonReader.nextString()
        return when (value) {
            "tsar" -> Question.Type.TSAR
            "text" -> Question.Type.TEXT
            "doublePicker" -> Question.Type.DOUBLE_PICKER
            "singlePicker" -> Question.Type.SINGLE_PICKER
            "multi" -> Question.Type.MULTI
            "singleSimple" -> Question.Type.SINGLE_SIMPLE
            else -> throw IllegalArgumentException("Unknown question type $value")
        }
    }

    override fun write(out: JsonWriter, value: Question.Type) {
        // Because this when is exhaustive over the enum, a new Question.Type constant fails
        // compilation here until it gets a string. That string must also be added to read and to
        // QuestionGsonDeserializer.
        val parsed = when (value) {
            Question.Type.TSAR -> "tsar"
            Question.Type.TEXT -> "text"
            Question.Type.DOUBLE_PICKER -> "doublePicker"
            Question.Type.SINGLE_PICKER -> "singlePicker"
            Question.Type.MULTI -> "multi"
            Question.Type.SINGLE_SIMPLE -> "singleSimple"
        }
        out.value(parsed)
    }
}
