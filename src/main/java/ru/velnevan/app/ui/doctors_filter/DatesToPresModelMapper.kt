/*
 * Turns a date into a drum-list value by formatting it with the injected formatter and
 * upper-casing its first character.
 */
package ru.velnevan.app.ui.doctors_filter

import org.joda.time.LocalDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

class DatesToPresModelMapper : KoinComponent {
    private val dateTimeFormatter: DateTimeFormatter by inject()

    /**
     * Only the first character is upper-cased; the rest of the formatted text stays unchanged.
     */
    fun map(from: LocalDate): DrumRecyclerViewAdapter.Model.Value =
        dateTimeFormatter.toHumanReadableDays(from)
            .replaceFirstChar { it.uppercase() }
            .let { DrumRecyclerViewAdapter.Model.Value(it) }
}
