package ru.velnevan.app.ui.chat.smart.multi

import ru.velnevan.app.models.data.chat.smart.MultiQuestion
import ru.velnevan.app.widgets.select_card.CardPresModel

class MultiQuestionAnswerToPresModelMapper {

    /**
     * checked is true for ids in checkedItemsIds, and enabled is false for ids in
     * disabledItemsIds. Description and subTitle (the badge) are always empty.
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
        subTitle = "",
        hasNestedItems = from.hasNesting,
        checked = checkedItemsIds.contains(from.id),
        enabled = disabledItemsIds.contains(from.id).not(),
        isLast = isLast
    )
}
