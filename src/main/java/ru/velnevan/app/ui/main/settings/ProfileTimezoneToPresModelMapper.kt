/*
 * Reduces a timezone data model to the name-only CurrentTimezone the profile screen shows.
 */
package ru.velnevan.app.ui.main.settings

import org.koin.core.component.KoinComponent
import ru.velnevan.app.models.data.timezone_region.Timezone

class ProfileTimezoneToPresModelMapper : KoinComponent {

    fun map(from: Timezone): ProfilePresModel.CurrentTimezone = ProfilePresModel.CurrentTimezone(from.name)
}
