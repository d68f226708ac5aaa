/*
 * Keeps the list of selectable dates starting today, grows it as the user nears its end, and
 * writes the chosen date into the shared doctors filter. onCreate builds two weeks and extends
 * them until a stored filter date fits. The view then reports snapped positions as date indices.
 * Save and reset both update the filter service and then close the screen.
 */
package ru.velnevan.app.ui.doctors_filter

import org.joda.time.LocalDate
import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.services.doctors_filter.DoctorsFilterService

class Presenter(view: View) : MvpPresenter<View>(view) {

    private val doctorsFilterService: DoctorsFilterService by inject()
    private val datesToPresModelMapper = DatesToPresModelMapper()

    private val dates: MutableList<LocalDate> = mutableListOf()

    /**
     * Index into dates. It stays 0, meaning today, until the view reports a snap.
     */
    private var selectedPosition = 0

    override fun onCreate() {
        dates.addAll((0 until 14).map { LocalDate.now().plusDays(it) })

        if (doctorsFilterService.filterData.date != null) {
            // Extends in two-week steps until the stored filter date is in the list, so the list
            // can scroll to it. A date before today is never added.
            while (!dates.contains(doctorsFilterService.filterData.date!!) &&
                dates.last().isBefore(doctorsFilterService.filterData.date!!))
                dates.addAll((1..14).map { dates.last().plusDays(it) })
        }

        getView()?.refreshDates(dates.map { datesToPresModelMapper.map(it) })

        if (doctorsFilterService.filterData.date != null)
            // Both refreshDates and this call post to the view, so this scroll runs after the
            // scroll to the first date and wins.
            getView()?.scrollToPosition(dates.indexOf(doctorsFilterService.filterData.date!!) + 1)

        getView()?.setResetFilterButtonVisibility(doctorsFilterService.isFilterNotEmpty())
    }


    fun onSelectedDateChanged(position: Int) {
        selectedPosition = position
        // Within the last three dates, 14 more are appended. For example, with 14 dates, position
        // 11 is greater than 10 and grows the list to 28.
        if (position > dates.size - 4) {
            dates.addAll((1..14).map { dates.last().plusDays(it) })
            getView()?.refreshDates(dates.map { datesToPresModelMapper.map(it) }, false)
        }
    }

    fun saveClicked() {
        doctorsFilterService.updateFilterData(doctorsFilterService.filterData.copy(date = dates[selectedPosition]))
        closeScreen()
    }

    fun resetFilter() {
        doctorsFilterService.reset()
        closeScreen()
    }

}
