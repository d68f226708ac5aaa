/*
 * Items for the partner picker list: a partner row or the add-partner row.
 */
package ru.velnevan.app.ui.select_partner

sealed class PartnersListItem {
    data class Partner(val id: Long, val icon: String?, val title: String) : PartnersListItem()
    object AddPartner : PartnersListItem()
}
