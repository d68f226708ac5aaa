package ru.velnevan.app.ui.support

import ru.velnevan.app.models.data.support_phones.SupportPhone
import ru.velnevan.app.widgets.text_title.TitlePresModel

class SupportPhoneToPresModelMapper {
    /**
     * isLast is passed through, so only the final phone has no divider; defaults off.
     */
    fun map(from: SupportPhone, isLast: Boolean = false): TitlePresModel =
        TitlePresModel(
            title = from.phone,
            isLast = isLast,
            showRightArrow = true
        )
}
