/*
 * Converts a TelecheckupQuestion into the FormItem that the form builder renders, choosing the
 * variant from the question's type string.
 */
package ru.velnevan.app.ui.telecheckup.steps.questionnaire.form

import ru.velnevan.app.models.data.telecheckup.TelecheckupQuestion
import ru.velnevan.app.models.services.telecheckup_form_builder.FormItem

class TelecheckupQuestionToPresModelMapper {
    /**
     * Only "text", "radio" and "checkbox" are recognised; any other type yields null, which
     * callers must filter out.
     */
    fun map(from: TelecheckupQuestion): FormItem? = when (from.type) {
        "text" -> mapText(from)
        "radio" -> mapRadio(from)
        "checkbox" -> mapCheckbox(from)
        else -> null
    }

    private fun mapText(from: TelecheckupQuestion) =
        FormItem.Text(
            id = from.id,
            title = from.title,
            required = from.required,
            hint = "Ваш вариант ответа"
        )

    /**
     * Option ids are list positions converted to Long: itemList ["A", "B"] gives ids 0 and 1. The
     * free-answer field with the shared hint is added only when freeAnswer is true.
     */
    private fun mapRadio(from: TelecheckupQuestion) =
        FormItem.RadioButtons(
            id = from.id,
            title = from.title,
            required = from.required,
            items = from.itemList.mapIndexed { index, s -> FormItem.RadioButtons.Item(index.toLong(), s) },
            freeAnswer = if (from.freeAnswer) FormItem.RadioButtons.FreeAnswer("Ваш вариант ответа") else null
        )

    /**
     * Uses the same index-based ids and optional free answer as mapRadio, but builds checkbox
     * items.
     */
    private fun mapCheckbox(from: TelecheckupQuestion) =
        FormItem.Checkboxes(
            id = from.id,
            title = from.title,
            required = from.required,
            items = from.itemList.mapIndexed { index, s -> FormItem.Checkboxes.Item(index.toLong(), s) },
            freeAnswer = if (from.freeAnswer) FormItem.Checkboxes.FreeAnswer("Ваш вариант ответа") else null
        )
}
