/*
 * Keeps one FilterData in memory, replacing it on update or reset and emitting Unit after each
 * replacement. Observers read filterData again when notified.
 */
package ru.velnevan.app.models.services.doctors_filter

import io.reactivex.subjects.PublishSubject

class DoctorsFilterServiceImpl : DoctorsFilterService {
    override val onFilterDataUpdated: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Setting date on this object directly sends no notification; only updateFilterData and reset
     * emit.
     */
    override var filterData: FilterData = FilterData()
        private set


    override fun reset() {
        filterData = FilterData()
        onFilterDataUpdated.onNext(Unit)
    }

    override fun isFilterNotEmpty(): Boolean {
        // Only date is checked, as it is FilterData's only field.
        return filterData.date != null
    }

    override fun updateFilterData(newData: FilterData) {
        filterData = newData
        onFilterDataUpdated.onNext(Unit)
    }
}
