/*
 * Multi-select question whose items carry an id, a title, a nesting flag and a nullable list of
 * ids named blocksIfSelected.
 */
package ru.velnevan.app.models.data.chat.smart

class MultiQuestion(val answers: List<Item>) : Question() {

    class Item(
            val id: Long,
            val title: String,
            val hasNesting: Boolean,
            val blocksIfSelected: List<Long>?
    )

}
