/*
 * Question whose answers are DialogItem entries from the select_title widget package.
 */
package ru.velnevan.app.models.data.chat.smart

import ru.velnevan.app.widgets.select_title.DialogItem

class TsarQuestion(val answers: List<DialogItem>) : Question()
