/*
 * Maps a single-choice answer to a title model holding its id, its title and a last-entry flag.
 */
package ru.velnevan.app.ui.chat.smart.single_simple

import ru.velnevan.app.models.data.chat.smart.SingleSimpleQuestion
import ru.velnevan.app.widgets.text_title.TitlePresModel

class SingleSimpleAnswersToPresModelMapper {

    fun map(
        from: SingleSimpleQuestion.Answer,
        isLast: Boolean = false
    ) = TitlePresModel(
        from.id,
        from.title,
        isLast
    )
}
