/*
 * Holds the current doctors filter and signals every change so lists can reload.
 */
package ru.velnevan.app.models.services.doctors_filter

import io.reactivex.subjects.PublishSubject

interface DoctorsFilterService {
    val onFilterDataUpdated: PublishSubject<Unit>
    val filterData: FilterData
    fun isFilterNotEmpty(): Boolean
    fun updateFilterData(newData: FilterData)
    fun reset()
}
