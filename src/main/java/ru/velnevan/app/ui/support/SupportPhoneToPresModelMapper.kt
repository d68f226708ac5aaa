package ru.velnevan.app.ui.support

import ru.velnevan.app.models.data.support_phones.SupportPhone
import ru.velnevan.app.widgets.text_title.TitlePresModel

class SupportPhoneToPresModelMapper {
    /**
     * showSeparator follows isLast, so only the final phone gets a separator; defaults off.
     */
    fun map(from: SupportPhone, isLast: Boolean = false): TitlePresModel =
        TitlePresModel(
            title = from.phone,
            showSeparator = isLast,
            isSelectable = true
        )
}
