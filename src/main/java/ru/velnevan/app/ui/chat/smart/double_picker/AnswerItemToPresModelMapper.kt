/*
 * Turns one drum answer item from the question model into a drum adapter value that carries its
 * title and answer id.
 */
package ru.velnevan.app.ui.chat.smart.double_picker

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.chat.smart.DoublePickerQuestion

class AnswerItemToPresModelMapper {

    fun map(from: DoublePickerQuestion.Answer.Item): DrumRecyclerViewAdapter.Model.Value =
        DrumRecyclerViewAdapter.Model.Value(from.title, from.answerId)
}
