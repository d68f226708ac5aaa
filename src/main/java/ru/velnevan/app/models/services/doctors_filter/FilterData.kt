/*
 * Filter criteria for the doctors list; a null date means no date filter.
 */
package ru.velnevan.app.models.services.doctors_filter

import org.joda.time.LocalDate

data class FilterData(
    var date: LocalDate? = null,
)
