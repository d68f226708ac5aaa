package ru.velnevan.app.ui.main.settings

import org.koin.core.component.KoinComponent

import ru.velnevan.app.models.data.partner.Partner
import ru.velnevan.app.ui.main.settings.ProfilePresModel.PartnerBlock

class ProfileClinicToPresModelMapper : KoinComponent {

    /**
     * Copies id, logo (as avatar) and name unchanged, applying no defaults.
     */
    fun map(from: Partner): PartnerBlock = PartnerBlock(
        id = from.id,
        avatar = from.logo,
        name = from.name,
    )

}
