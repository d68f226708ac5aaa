/*
 * Turns partner models into list items and always adds one AddPartner at the end, so an empty list
 * gives just AddPartner.
 */
package ru.velnevan.app.ui.select_partner

import ru.velnevan.app.models.data.partner.Partner

class PartnersToPresModelMapper {
    fun map(partners: List<Partner>): List<PartnersListItem> {
        return partners.map { PartnersListItem.Partner(it.id, it.logo, it.name) } + PartnersListItem.AddPartner
    }
}
