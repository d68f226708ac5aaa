/*
 * Turns one questionnaire question into a form item chosen by its type string: "text", "radio" and
 * "checkbox" each have their own builder, and any other type gives null so callers can drop it.
 * All three builders copy id, title and required unchanged and differ only in how answerList is
 * used.
 */
package ru.velnevan.app.ui.telecheckup.steps.questionnaire

import ru.velnevan.app.models.data.telecheckup.TelecheckupQuestion
import ru.velnevan.app.models.services.telecheckup_form_builder.FormItem

class TelecheckupQuestionToPresModelMapper {
    /**
     * Matching is exact and case-sensitive, so "Text" or "radio " gives null.
     */
    fun map(from: TelecheckupQuestion): FormItem? = when (from.type) {
        "text" -> mapText(from)
        "radio" -> mapRadio(from)
        "checkbox" -> mapCheckbox(from)
        else -> null
    }

    private fun mapText(from: TelecheckupQuestion): FormItem.Text {
        return FormItem.Text(
            id = from.id,
            title = from.title,
            required = from.required,
            text = from.answerList.joinToString(", "))
    }

    private fun mapRadio(from: TelecheckupQuestion): FormItem.RadioButtons {
        return FormItem.RadioButtons(
            id = from.id,
            title = from.title,
            required = from.required,
            items = from.answerList.mapIndexed { index, s ->
                FormItem.RadioButtons.Item(index.toLong(), s) })
    }

    private fun mapCheckbox(from: TelecheckupQuestion): FormItem.Checkboxes {
        return FormItem.Checkboxes(
            id = from.id,
            title = from.title,
            required = from.required,
            items = from.answerList.mapIndexed { index, s ->
                FormItem.Checkboxes.Item(index.toLong(), s) })
    }
}
