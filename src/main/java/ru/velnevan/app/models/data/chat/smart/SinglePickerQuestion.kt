/*
 * Single-drum picker question whose answers are plain id and title items.
 */
package ru.velnevan.app.models.data.chat.smart

class SinglePickerQuestion(val answers: List<Item>) : Question() {

    class Item(
            val id: Long,
            val title: String
    )

}
