/*
 * Drives an appeal-creation screen: it shows slot widgets, tracks the chosen slot, doctor name and
 * calendar day, and posts a ConfirmHandling request when approval is asked for. On construction it
 * subscribes to calendar day changes and posts Content built from the slot widgets. Clicking a
 * slot stores its times, passes its id to refreshId and turns on the approve button. approveAppeal
 * reads whatever state is stored at that moment, so with no slot clicked both times are still
 * empty strings.
 */
package ru.velnevan.app.ui.create_appeal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.joda.time.LocalDate
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.creation_appeal.ConfirmHandling
import ru.velnevan.app.models.services.calendar.CalendarService
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.utils.toJodaLocalDate
import ru.velnevan.app.widgets.appeal_slot.AppealSlotItemWidget
import ru.velnevan.app.widgets.appeal_slot.AppealSlotPresModel

class ViewModel(
    private val clinicFilterRepository: ClinicFilterRepository,
    private val calendarService: CalendarService,
    private val refreshId: RefreshId
) : RxViewModel() {
    private var selectedSlotId: Int? = null
    /**
     * Stays today's date until the calendar service emits a day.
     */
    private var selectedDate = LocalDate.now()

    /**
     * Both ids are read once at construction, so later filter changes are not seen, and an unset
     * id becomes 0.
     */
    private val specializationId = clinicFilterRepository.filterSettings.specializationId ?: 0L
    private val clinicId = clinicFilterRepository.filterSettings.clinicId ?: 0L

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _showButton = MutableLiveData(false)
    val showButton: LiveData<Boolean> = _showButton

    private var doctorName: String = ""
    private var timeTo: String = ""
    private var timeFrom: String = ""

    init {
        subscribeOnCalendarDay()
        _screenState.postValue(ScreenState.Content(mapData()))
    }

    private fun setSelectedSlotId(value: Int?) {
        selectedSlotId = value
        refreshApproveButtonAvailable()
    }

    fun mapData(): List<WidgetItem> {
        val array = arrayListOf<WidgetItem>()
        availableAppealSlots.forEach {
            // Each slot's click handler is pointed back at this instance every time mapData runs.
            it.onClick = ::onAppealSlotClicked
            array += AppealSlotItemWidget(it)
        }

        return array
    }

    private fun onAppealSlotClicked(slot: AppealSlotPresModel) {
        setSelectedSlotId(slot.id)
        timeTo = slot.timeTo
        timeFrom = slot.timeFrom
        refreshId.refreshId(slot.id)
    }

    fun onDoctorNameChanged(doctorName: String) {
        this.doctorName = doctorName
    }

    fun approveAppeal() {
        _screenState.postValue(
            ScreenState.Appeal(
                ConfirmHandling(
                    specializationId = specializationId,
                    clinicId = clinicId.toString(),
                    doctor = doctorName,
                    date = selectedDate.formatTo(),
                    timeFrom = timeFrom,
                    timeTo = timeTo
                )
            )
        )
    }

    private fun refreshApproveButtonAvailable() {
        // Once any slot has been clicked the button stays visible, since nothing here sets the id
        // back to null.
        _showButton.postValue(selectedSlotId != null)
    }

    /**
     * A new day only updates selectedDate for the request; the slot list is not rebuilt.
     */
    private fun subscribeOnCalendarDay() = launchRx {
        calendarService.onChangedCalendarDay
            .compose(ioToMainComposer.observable())
            .subscribe {
                selectedDate = it.toJodaLocalDate()
            }
    }
}
