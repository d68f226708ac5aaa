/*
 * Copies a Profile's avatar, names, phone and email field by field into the screen's ProfileBlock,
 * passing each value through unchanged.
 */
package ru.velnevan.app.ui.main.settings

import org.koin.core.component.KoinComponent
import ru.velnevan.app.models.data.profile.Profile

class ProfileToPresModelMapper : KoinComponent {

    fun map(from: Profile): ProfilePresModel.ProfileBlock = ProfilePresModel.ProfileBlock(
            avatar = from.avatar,
            name = from.name,
            secondName = from.secondName,
            middleName = from.middleName,
            phone = from.phone,
            email = from.email
    )
}
