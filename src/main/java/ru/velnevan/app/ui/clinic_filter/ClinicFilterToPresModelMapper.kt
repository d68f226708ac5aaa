/*
 * Turns the available ranges and the user's current settings into display strings for the filter
 * screen. For each filter it builds a selected value, which is empty when nothing is chosen. It
 * also builds a default for the hint, taken from ClinicFilterRanges, today's date or a cached
 * translation. Dates go through the injected DateTimeFormatter, and times go through formatTo with
 * the HH:mm pattern.
 */
package ru.velnevan.app.ui.clinic_filter

import org.joda.time.LocalDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterRanges
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterSettings
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo

class ClinicFilterToPresModelMapper : KoinComponent {

    /**
     * Both collaborators are resolved lazily through Koin on first use, so they must be registered
     * before map runs.
     */
    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val translationsRepository: TranslationsRepository by inject()

    fun map(
        filterRanges: ClinicFilterRanges,
        filterSettings: ClinicFilterSettings
    ): ClinicFilterPresModel {
        val isNearest = filterSettings.nearest
        // Both bounds are needed; if only one is set, the price text is empty. For example, min
        // 500, max 2000 and symbol X give "500 X - 2000 X".
        val price = if (filterSettings.minPrice != null && filterSettings.maxPrice != null) "${filterSettings.minPrice} ${filterRanges.priceSymbol} - ${filterSettings.maxPrice} ${filterRanges.priceSymbol}" else ""
        val defaultPrice = "${filterRanges.minPrice} ${filterRanges.priceSymbol} - ${filterRanges.maxPrice} ${filterRanges.priceSymbol}"
        val appointmentDate =
            filterSettings.date?.let { dateTimeFormatter.toHumanReadableDays(it) } ?: ""
        // The date hint is always today, computed again on each map call.
        val defaultAppointmentDate = dateTimeFormatter.toHumanReadableDays(LocalDate.now())
        // As with price, a one-sided time range gives empty text. For example, 09:00 and 18:30
        // give "09:00 - 18:30".
        val appointmentTime =
            if (filterSettings.startTime != null && filterSettings.endTime != null) "${filterSettings.startTime?.formatTo("HH:mm")} - ${filterSettings.endTime?.formatTo("HH:mm")}" else ""
        val defaultAppointmentTime =
            "${filterRanges.minTime.formatTo("HH:mm")} - ${filterRanges.maxTime.formatTo("HH:mm")}"
        // singleOrNull returns null when zero or several entries match the id, so a missing or
        // duplicated experience id shows as empty.
        val experience = filterRanges.experienceList.singleOrNull { it.id == filterSettings.experience }?.value ?: ""
        val defaultExperience = translationsRepository.findTranslationInCache("select.clinic.filter.doctor.experience.default")
        // Output follows the order of filterRanges.degrees, not the order of the selection, and
        // selected ids absent from the ranges are dropped. For example, selected ids 3 and 1 with
        // ranges 1:A, 2:B, 3:C give "A; C".
        val degree =
            if (filterSettings.degrees.isEmpty()) "" else filterRanges.degrees.filter { filterSettings.degrees.contains(it.id) }.joinToString("; ") { it.value }
        val defaultDegree = translationsRepository.findTranslationInCache("select.clinic.filter.doctor.degree.default")
        // Built the same way as degree: matching categories in range order, joined by "; ".
        val category =
            if (filterSettings.categories.isEmpty()) "" else filterRanges.categories.filter { filterSettings.categories.contains(it.id) }.joinToString("; ") { it.value }
        val defaultCategory = translationsRepository.findTranslationInCache("select.clinic.filter.doctor.category.default")
        return ClinicFilterPresModel(
            isNearest = isNearest,
            price = price,
            defaultPrice = defaultPrice,
            appointmentDate = appointmentDate,
            defaultAppointmentDate = defaultAppointmentDate,
            appointmentTime = appointmentTime,
            defaultAppointmentTime = defaultAppointmentTime,
            experience = experience,
            defaultExperience = defaultExperience,
            category = category,
            defaultCategory = defaultCategory,
            degree = degree,
            defaultDegree = defaultDegree
        )
    }

}
