/*
 * Converts one single-picker answer item into a drum list value, passing its title and id in that
 * order.
 */
package ru.velnevan.app.ui.chat.smart.single_picker

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.chat.smart.SinglePickerQuestion

class AnswerItemToPresModelMapper {
    fun map(from: SinglePickerQuestion.Item) = DrumRecyclerViewAdapter.Model.Value(
        from.title,
        from.id
    )
}
