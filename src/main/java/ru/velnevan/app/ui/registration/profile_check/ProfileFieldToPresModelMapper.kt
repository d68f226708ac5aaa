package ru.velnevan.app.ui.registration.profile_check

import ru.velnevan.app.models.data.registration.ProfileFieldCode
import ru.velnevan.app.models.services.confirm_profile_fields.ProfileField

class ProfileFieldToPresModelMapper {

    // Editable free-text fields (no item list, not the birthday) become inputs; everything else is shown as text.
    fun map(from: ProfileField): ProfileFieldPresModel {
        // A null name or value becomes an empty string, so both models always carry text. The mask
        // is passed through and may stay null.
        return if (from.editable && (from.items.isNullOrEmpty() && from.code != ProfileFieldCode.BIRTHDAY.value)) {
            ProfileFieldPresModel.Input(
                from.code, from.name.orEmpty(), from.value.orEmpty(), from.mask, from.required
            )
        } else {
            ProfileFieldPresModel.Text(
                from.code, from.name.orEmpty(), from.value.orEmpty(), from.editable, from.required
            )
        }
    }
}
