/*
 * Models a two-drum picker question: one answer with an optional delimiter and separate item lists
 * for the left and right drums.
 */
package ru.velnevan.app.models.data.chat.smart

class DoublePickerQuestion(val answers: Answer) : Question() {

    class Answer(
            val delimiter: String?,
            val leftDrum: List<Item>,
            val rightDrum: List<Item>
    ) {

        class Item(
                val id: Long,
                val answerId: Long,
                val title: String
        )
    }

}
