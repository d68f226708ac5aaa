/*
 * Single-choice question holding a flat list of id and title answers.
 */
package ru.velnevan.app.models.data.chat.smart

class SingleSimpleQuestion(val answers: List<Answer>) : Question() {

    class Answer(
        val id: Long,
        val title: String
    )

}
