/*
 * Declares the shared clinic filter state: one settings object that callers read and change, two
 * Unit subjects that signal changed and applied filters, a one-shot lookup of filter ranges, and
 * two levels of reset.
 */
package ru.velnevan.app.models.data.clinic_filter.repository

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterRanges
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterSettings

interface ClinicFilterRepository {
    val filterSettings: ClinicFilterSettings

    val onClinicFilterSettingsChangedSubject: PublishSubject<Unit>
    val onFilterAppliedSubject: PublishSubject<Unit>

    fun getFilterRanges(): Single<ClinicFilterRanges>

    fun applyFilter()

    fun resetClinicFilterSettings()

    fun resetAllSettings()

    fun hasFilterSettings(): Boolean
}
