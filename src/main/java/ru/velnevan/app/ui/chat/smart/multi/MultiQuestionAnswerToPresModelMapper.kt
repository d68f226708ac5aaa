package ru.velnevan.app.ui.chat.smart.multi

import ru.velnevan.app.models.data.chat.smart.MultiQuestion
import ru.velnevan.app.widgets.select_card.CardPresModel

class MultiQuestionAnswerToPresModelMapper {

    /**
     * checkboxVisible is true for ids in checkedItemsIds, and isEnabled is false for ids in
     * disabledItemsIds. Description and badge are always empty.
     */
    fun map(
        from: MultiQuestion.Item,
        disabledItemsIds: List<Long>,
        checkedItemsIds: List<Long>,
        isLast: Boolean = false
    ) = CardPresModel(
        id = from.id,
        title = from.title,
        description = "",
        badge = "",
        rightIconVisible = from.hasNesting,
        checkboxVisible = checkedItemsIds.contains(from.id),
        isEnabled = disabledItemsIds.contains(from.id).not(),
        isLast = isLast
    )
}
