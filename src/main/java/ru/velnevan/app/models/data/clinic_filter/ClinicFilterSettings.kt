package ru.velnevan.app.models.data.clinic_filter

import org.joda.time.LocalDate
import org.joda.time.LocalTime

class ClinicFilterSettings constructor(
    var specializationId: Long? = null,
    var appointmentTypeId: Long? = null,
    var clinicId: Long? = null,
    var nearest: Boolean = false,
    var minPrice: Int? = null,
    var maxPrice: Int? = null,
    var date: LocalDate? = null,
    var startTime: LocalTime? = null,
    var endTime: LocalTime? = null,
    var experience: Long? = null,
    val degrees: MutableList<Long> = mutableListOf(),
    val categories: MutableList<Long> = mutableListOf()
) {

    /**
     * specializationId, appointmentTypeId, clinicId and nearest are ignored here, so only price,
     * date, time, experience, degree and category choices count as a filter.
     */
    fun hasFilter() =
        (minPrice != null || maxPrice != null || date != null || startTime != null
                || endTime != null || experience != null || degrees.isNotEmpty()
                || categories.isNotEmpty())
}
