/*
 * Describes one questionnaire question, with item and answer string lists plus freeAnswer and
 * required flags.
 */
package ru.velnevan.app.models.data.telecheckup

class TelecheckupQuestion(val id: Long,
                          val title: String,
                          val type: String,
                          val itemList: List<String>,
                          val answerList: List<String>,
                          val freeAnswer: Boolean,
                          val required: Boolean) {
    /**
     * Known values for type; the field is a plain String, so other values are not rejected.
     */
    companion object {
        const val TYPE_TEXT = "text"
        const val TYPE_CHECKBOX = "checkbox"
        const val TYPE_RADIO = "radio"
    }
}
