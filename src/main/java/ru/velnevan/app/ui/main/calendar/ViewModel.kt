/*
 * Drives the calendar screen. It loads all consultations, caches them, and pushes calendar day
 * models and then the selected day's event rows into screenState. When calendarService reports a
 * new day, the rows are filtered again from the cache without reloading. A cancellation event
 * clears the calendar and reloads everything. Both subscriptions are started in init before the
 * first load.
 */
package ru.velnevan.app.ui.main.calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData


import org.joda.time.LocalDate

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.calendar.CalendarService
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.ui.main.calendar.ScreenState.Calendar
import ru.velnevan.app.ui.main.calendar.ScreenState.Content
import ru.velnevan.app.ui.main.calendar.ScreenState.Loading
import ru.velnevan.app.utils.retryAttempts
import ru.velnevan.app.utils.toJodaLocalDate

class ViewModel(
    private val consultationsRepository: ConsultationsRepository,
    private val confirmAppointmentCancelService: ConfirmAppointmentCancelService,
    private val calendarService: CalendarService,
    private val dialogsManager: DialogsManager,
    private val consultationsToPresModelMapper: ConsultationsToPresModelMapper,
    private val consultationsToDayWithEventPresModelMapper: ConsultationsToDayWithEventPresModelMapper,
): RxViewModel() {

    private val _screenState = MutableLiveData<ScreenState>(Loading(true))
    val screenState: LiveData<ScreenState> = _screenState

    private val _setNoEventViewVisibility = MutableLiveData(false)
    val setNoEventViewVisibility: LiveData<Boolean> = _setNoEventViewVisibility

    /**
     * Holds the last successful load. It is cleared and refilled on every reload, and
     * refreshConsultationsView filters it by day.
     */
    private val loadedConsultations = mutableListOf<Consultation>()

    /**
     * Starts at today, so the first load shows today's events before any day change arrives.
     */
    private var selectedDate = LocalDate.now()

    init {
        subscribeOnConsultationCanceled()
        subscribeOnCalendarDay()
        loadAllConsultations()
    }

    /**
     * Called from init and after every cancellation. Each successful result replaces the whole
     * cache instead of merging into it.
     */
    private fun loadAllConsultations() = launchRx {
        consultationsRepository.loadAllConsultations()
            // The last failure reaches the error dialog.
            .retryAttempts(MAX_LOAD_ATTEMPTS)
            .compose(ioToMainComposer.single())
            .subscribe({ consultations ->
                loadedConsultations.clear()
                loadedConsultations.addAll(consultations)

                val dataForCalendar =
                    consultationsToDayWithEventPresModelMapper.map(consultations)

                // Calendar and Loading are set synchronously: LiveData delivers only the last of
                // the values posted before the main thread runs, and the day's Content is posted.
                _screenState.value = Calendar(dataForCalendar)
                refreshConsultationsView()

                _screenState.value = Loading(false)

            },{ e ->
                dialogsManager.showMessageError(e, StringCodes.ERROR_REQUEST)
            })
    }

    /**
     * Keeps only consultations whose slotDate equals selectedDate. For example, with consultations
     * on two days and the second day selected, only that day's rows become Content. An empty
     * result also shows the no-event view.
     */
    private fun refreshConsultationsView() {
        val filteredConsultations =
            loadedConsultations.filter { it.slotDate == selectedDate }
        val presModels = consultationsToPresModelMapper.map(filteredConsultations)
        _screenState.postValue(Content(presModels))
        _setNoEventViewVisibility.postValue(presModels.isEmpty())
    }

    private fun subscribeOnConsultationCanceled() = launchRx {
        confirmAppointmentCancelService.onConsultationCanceledSubject
            .compose(ioToMainComposer.observable())
            .subscribe {
                // Clears the calendar day models and hides the loader before reloading, so the
                // days from before the cancellation are not shown while the new load runs.
                _screenState.value = Calendar(emptyList())
                _screenState.value = Loading(false)
                loadAllConsultations()
            }
    }

    private fun subscribeOnCalendarDay() = launchRx {
        calendarService.onChangedCalendarDay
            .compose(ioToMainComposer.observable())
            .subscribe { onDayChanged(it) }
    }

    /**
     * Converts the ThreeTen date from the service to Joda, so it can equal slotDate in the filter.
     */
    private fun onDayChanged(date: org.threeten.bp.LocalDate) {
        selectedDate = date.toJodaLocalDate()
        refreshConsultationsView()
    }

    private companion object {
        const val MAX_LOAD_ATTEMPTS = 3
    }
}
