/*
 * Turns a JSON object into one concrete Question subclass by reading its "type" string and handing
 * the whole object to a private Gson instance bound to the matching class. That private Gson has
 * QuestionTypeGsonTypeAdapter registered, so any Question.Type field inside the chosen class is
 * parsed with the same strings used for dispatch here.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import ru.velnevan.app.models.data.chat.smart.DoublePickerQuestion
import ru.velnevan.app.models.data.chat.smart.MultiQuestion
import ru.velnevan.app.models.data.chat.smart.Question
import ru.velnevan.app.models.data.chat.smart.SinglePickerQuestion
import ru.velnevan.app.models.data.chat.smart.SingleSimpleQuestion
import ru.velnevan.app.models.data.chat.smart.TextQuestion
import ru.velnevan.app.models.data.chat.smart.TsarQuestion

class QuestionGsonDeserializer : JsonDeserializer<Question> {

    /**
     * The per-class parsing uses this instance, not the passed context, so only the Question.Type
     * adapter applies to nested fields here.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(Question.Type::class.java, QuestionTypeGsonTypeAdapter())
        .create()

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Question? {
        // A null element gives null, while a non-object element makes asJsonObject throw.
        val jsonObject = json?.asJsonObject ?: return null
        // An object with no "type" key yields null rather than an exception.
        if (!jsonObject.has("type")) return null
        // The dispatch strings match QuestionTypeGsonTypeAdapter.read. For example,
        // {"type":"multi",...} is turned back into text and parsed as MultiQuestion, and any other
        // string throws.
        return when (jsonObject["type"].asString) {
            "text" -> gson.fromJson(jsonObject.toString(), TextQuestion::class.java)
            "tsar" -> gson.fromJson(jsonObject.toString(), TsarQuestion::class.java)
            "multi" -> gson.fromJson(jsonObject.toString(), MultiQuestion::class.java)
            "doublePicker" -> gson.fromJson(jsonObject.toString(), DoublePickerQuestion::class.java)
            "singlePicker" -> gson.fromJson(jsonObject.toString(), SinglePickerQuestion::class.java)
            "singleSimple" -> gson.fromJson(jsonObject.toString(), SingleSimpleQuestion::class.java)
            else -> throw IllegalArgumentException("Unknown type: ${jsonObject["type"].asString}")
        }
    }
}
