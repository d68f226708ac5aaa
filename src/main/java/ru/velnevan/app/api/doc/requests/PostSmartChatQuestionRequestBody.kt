/*
 * Request body for answering a smart-chat question: it carries the question id, an optional
 * question type, optional return and refuse flags and an untyped answers payload. The nested
 * classes give the shapes that payload can take.
 */
package ru.velnevan.app.api.doc.requests

import ru.velnevan.app.models.data.chat.smart.Question

/**
 * Because answers is typed Any?, a nested class instance, a list of them or any other value fits
 * there, and nothing in this class ties that choice to type.
 */
data class PostSmartChatQuestionRequestBody(
    val id: Long = 0,
    val type: Question.Type? = null,
    val `return`: Boolean? = null,
    val refuse: Boolean? = null,
    val answers: Any? = null
) {
    class Answer(
        val id: Long? = null,
        val answerId: Long? = null,
        val selected: Boolean? = null,
        val value: String? = null
    )

    class SingleSimpleAnswer(
        val id: Long? = null,
        val selected: Boolean? = null,
        val title: String? = null
    )

    class MultiAnswer(
        val id: Long? = null,
        val selected: Boolean? = null,
        val title: String? = null
    )

    /**
     * Holds one list of Answer per drum. Unlike the other nested classes, both lists are required
     * and have no defaults.
     */
    class DoublePickerAnswer(
        val leftDrum: List<Answer>,
        val rightDrum: List<Answer>
    )
}
