/*
 * Free-text question with one answer holding an id, optional hint and optional value.
 */
package ru.velnevan.app.models.data.chat.smart

class TextQuestion(val answers: Answer) : Question() {

    class Answer(
            val id: Long,
            val hint: String?,
            val value: String?
    )

}
