/*
 * Holds the bounds and choice lists a clinic filter can offer: a price range with its symbol, a
 * time-of-day range, and id-value options for experience, degree and category.
 */
package ru.velnevan.app.models.data.clinic_filter

import org.joda.time.LocalTime

class ClinicFilterRanges(
    val minPrice: Int,
    val maxPrice: Int,
    val priceSymbol: String,
    val minTime: LocalTime,
    val maxTime: LocalTime,
    val experienceList: List<Experience>,
    val degrees: List<Degree>,
    val categories: List<Category>
) {
    class Experience constructor(val id: Long, val value: String)

    class Degree constructor(val id: Long, val value: String)

    class Category constructor(val id: Long, val value: String)
}
