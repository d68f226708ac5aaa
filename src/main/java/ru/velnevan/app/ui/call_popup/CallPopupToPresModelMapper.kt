/*
 * Copies a CallPartner's fields one-to-one into the popup's presentation model, with btnTitle
 * becoming buttonText.
 */
package ru.velnevan.app.ui.call_popup

import ru.velnevan.app.models.data.call_partner_popup.CallPartner

class CallPopupToPresModelMapper {
    fun map(from: CallPartner): CallPresModel {
        return CallPresModel(
            title = from.title,
            subTitle = from.subTitle,
            description = from.description,
            phone = from.phone,
            buttonText = from.btnTitle
        )
    }
}
