package ru.velnevan.app.ui.date_picker

import android.util.Log
import org.joda.time.LocalDate
import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

/**
 * Presenter for a year, month and day drum picker that keeps the selection between startDate and
 * endDate and reports it through onDateSelected on save.
 */
class Presenter(view: View) : MvpPresenter<View>(view) {

    private val dateTimeFormatter: DateTimeFormatter by inject()

    /**
     * Defaults to a no-op, so saving without setting it only closes the screen.
     */
    var onDateSelected: ((selectedData: LocalDate) -> Unit) = { }

    private var selectedDate: LocalDate = LocalDate.now()
    private var startDate: LocalDate = LocalDate()
    private var endDate: LocalDate = LocalDate()

    private val drumsYears: MutableList<Int> = mutableListOf()
    private val drumsMonths: MutableList<Int> = mutableListOf()
    private val drumsDays: MutableList<Int> = mutableListOf()

    /**
     * The months and days the drums show, after the period's trimming; a drum's position indexes
     * these.
     */
    private var shownMonths: List<Int> = drumsMonths
    private var shownDays: List<Int> = drumsDays

    private var selectedDay = selectedDate.dayOfMonth
    private var selectedMonth = selectedDate.monthOfYear
    private var selectedYear = selectedDate.year


    override fun onCreate() {
        updateItems()
    }

    private fun refreshDrumValues() {
        drumsYears.clear()
        drumsMonths.clear()
        drumsDays.clear()

        // Years run inclusively from startDate.year to endDate.year; if endDate is in an earlier
        // year the range is empty.
        drumsYears.addAll((startDate.year..endDate.year).toList())
        drumsMonths.addAll((1..12).toList())

        // Day count is taken from the first of the selected month, so the constructor never sees a
        // day that month lacks; month 2 of a leap year gives 1..29.
        val dt = LocalDate(selectedYear, selectedMonth, 1)
        drumsDays.addAll((1..dt.dayOfMonth().withMaximumValue().dayOfMonth).toList())
    }

    fun changeCurrentDate(value: LocalDate) {
        selectedDate = value
        selectedDay = value.dayOfMonth
        selectedMonth = selectedDate.monthOfYear
        selectedYear = selectedDate.year

        refreshDrumValues()
        updateItems()
    }

    fun changeDatePeriod(startDate: LocalDate, endDate: LocalDate) {
        this.startDate = startDate
        this.endDate = endDate

        refreshDrumValues()
        updateItems()
    }

    private fun updateItems() {
        updateYearItems()
        updateMonthItems()
        updateDaysItems()
    }

    private fun updateYearItems() {
        val drumLines = drumsYears.map {
            DrumRecyclerViewAdapter.Model.Value(it.toString(), it.toLong())
        }

        // Positions sent to the view are index plus one; a value not in the list gives -1 + 1 = 0.
        view?.refreshYearsItems(drumLines, drumsYears.indexOf(selectedYear) + 1)
    }

    private fun updateMonthItems() {
        var newList: List<Int> = drumsMonths
        // Only boundary years are trimmed; when start and end share a year, both trims run.
        when (selectedYear) {
            startDate.year -> {
                // A month before the start month is clamped to it; start month 4 drops months 1..3
                // and keeps 4..12.
                if (selectedMonth < startDate.monthOfYear) {
                    selectedMonth = startDate.monthOfYear
                    newList = newList.drop(selectedMonth - 1)
                } else {
                    newList = newList.drop(startDate.monthOfYear - 1)
                }
            }
        }
        when (selectedYear) {
            // Months after the end month are dropped from the list's end, which stays 12 after
            // the start trim.
            endDate.year -> {
                if (selectedMonth > endDate.monthOfYear) {
                    selectedMonth = endDate.monthOfYear
                    newList = newList.dropLast(12 - selectedMonth)
                } else {
                    newList = newList.dropLast(12 - endDate.monthOfYear)
                }
            }
        }
        shownMonths = newList


        val drumLines = newList.map {
            val txt: String = dateTimeFormatter.toHumanReadableMonth(it)
            DrumRecyclerViewAdapter.Model.Value(txt, it.toLong())
        }

        view?.refreshMonthsItems(drumLines, newList.indexOf(selectedMonth) + 1)
    }

    private fun updateDaysItems() {
        var newList: List<Int> = drumsDays
        // A day the month lacks, such as 31 after moving to a 30-day month, falls back to the
        // month's last day before a boundary's trim compares against it.
        if (!newList.contains(selectedDay)) selectedDay = newList.last()
        when {
            // Days are trimmed only when both year and month match a boundary; when start and end
            // share the month, both trims run.
            selectedYear == startDate.year && selectedMonth == startDate.monthOfYear -> {
                if (selectedDay < startDate.dayOfMonth) {
                    // Если выбранный день меньше первого дня, то принимаем выбранный день равным
                    // минимальному
                    selectedDay = startDate.dayOfMonth
                    newList = newList.drop(selectedDay - 1)
                } else {
                    newList = newList.drop(startDate.dayOfMonth - 1)
                }
            }
        }
        when {
            selectedYear == endDate.year && selectedMonth == endDate.monthOfYear -> {
                if (selectedDay > endDate.dayOfMonth) {
                    selectedDay = endDate.dayOfMonth
                    newList = newList.dropLast(drumsDays.size - selectedDay)
                } else {
                    newList = newList.dropLast(drumsDays.size - endDate.dayOfMonth)
                }
            }
        }
        shownDays = newList

        val drumLines = newList.map {
            DrumRecyclerViewAdapter.Model.Value(it.toString(), it.toLong())
        }

        view?.refreshDaysItems(drumLines, newList.indexOf(selectedDay) + 1)
    }

    fun onDayChanged(position: Int) {
        // A snap posted before the list last changed may report a position past its end; it is
        // skipped, and the drum's own scroll to the selected day reports again.
        val clickedDay = shownDays.getOrNull(position) ?: return

        changeDay(clickedDay)
    }

    private fun changeDay(newDay: Int) {
        // Picking the day already selected changes nothing.
        if (selectedDate.dayOfMonth == newDay) return

        selectedDay = newDay
        when {
            selectedYear == startDate.year && selectedMonth == startDate.monthOfYear -> {
                if (newDay < startDate.dayOfMonth) {
                    selectedDay = startDate.dayOfMonth
                }
            }
            selectedYear == endDate.year && selectedMonth == endDate.monthOfYear -> {
                if (newDay > endDate.dayOfMonth) {
                    selectedDay = endDate.dayOfMonth
                }
            }
        }

        selectedDate = LocalDate(selectedYear, selectedMonth, selectedDay)
        Log.i("DataPicker", "ChangeDay: Selected date: $newDay.$selectedMonth.$selectedYear")
    }

    fun onMonthChanged(position: Int) {
        val clickedMonth = shownMonths.getOrNull(position) ?: return

        changeMonth(clickedMonth)
    }

    private fun changeMonth(newMonth: Int) {
        if (selectedDate.monthOfYear == newMonth) return

        selectedMonth = newMonth

        // The day list is rebuilt for the new month and selectedDay clamped before the LocalDate
        // below is built from it.
        refreshDrumValues()
        updateDaysItems()

        selectedDate = LocalDate(selectedYear, newMonth, selectedDay)
        Log.i("DataPicker", "ChangeMonth: selected date: $selectedDay.$newMonth.$selectedYear")
    }

    fun onYearChanged(position: Int) {
        val clickedYear = drumsYears[position]

        changeYear(clickedYear)
    }

    private fun changeYear(newYear: Int) {
        if (selectedDate.year == newYear) return

        selectedYear = newYear

        refreshDrumValues()
        // Months are updated before days because the day list and its trimming follow the
        // possibly clamped selectedMonth.
        updateMonthItems()
        refreshDrumValues()
        updateDaysItems()

        selectedDate = LocalDate(selectedYear, selectedMonth, selectedDay)
        Log.i("DataPicker", "ChangeYear: selected date: $selectedDay.$selectedMonth.$newYear")
    }

    fun saveClicked() {
        onDateSelected.invoke(selectedDate)
        closeScreen()
    }

}
