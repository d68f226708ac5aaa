/*
 * Carries a user's reply to one smart chat question; each field serves one question type, and the
 * service reads only the field matching the current question's type.
 */
package ru.velnevan.app.models.services.chat.smart

import ru.velnevan.app.models.data.chat.smart.DoublePickerQuestion
import ru.velnevan.app.models.data.chat.smart.MultiQuestion
import ru.velnevan.app.models.data.chat.smart.SinglePickerQuestion
import ru.velnevan.app.models.data.chat.smart.SingleSimpleQuestion

data class SmartChatAnswer(
    val answerIds: List<Long>? = null,
    val value: String? = null,
    val doublePickerAnswer: DoublePickerQuestion.Answer? = null,
    val singlePickerAnswer: List<SinglePickerQuestion.Item>? = null,
    val answers: List<MultiQuestion.Item>? = null,
    val singleSimpleAnswers: List<SingleSimpleQuestion.Answer>? = null
)
