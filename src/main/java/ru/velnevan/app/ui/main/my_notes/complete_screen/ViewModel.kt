/*
 * Shows completed consultations and completed telecheckups as one widget list. loadScreenData
 * fetches both sources in parallel, fills two cached lists and turns them into widgets, which it
 * publishes through screenState. Click handlers attached to each widget look items up in those
 * caches by id, send an analytics event and post a navigation event through screenEvent. Three
 * service subjects (form sent, appointment state changed, consultation canceled) each trigger a
 * full reload, which replaces the caches.
 */
package ru.velnevan.app.ui.main.my_notes.complete_screen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import org.joda.time.LocalDate
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.telecheckup.Telechackup
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepository
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.ui.main.my_notes.DatePresModelMapper
import ru.velnevan.app.ui.main.my_notes.TelechackupToPresModelMapper
import ru.velnevan.app.utils.sendCrashlyticsNonFatalOnErrorAndRetry
import ru.velnevan.app.widgets.consultation.my_notes.ConsultationDateData
import ru.velnevan.app.widgets.consultation.my_notes.ConsultationDateItem
import ru.velnevan.app.widgets.consultation.my_notes.ConsultationItem
import ru.velnevan.app.widgets.telecheckup.TelecheckupData
import ru.velnevan.app.widgets.telecheckup.TelecheckupLayoutWidget

class ViewModel(
    private val telecheckupService: TelecheckupService,
    private val consultationsRepository: ConsultationsRepository,
    private val telechackupRepository: TelecheckupRepository,
    private val appointmentObserverService: AppointmentObserverService,
    private val confirmAppointmentCancelService: ConfirmAppointmentCancelService,
    private val flavorsProvider: FlavorsProvider,
    private val dialogsManager: DialogsManager,
    private val telechackupMapper: TelechackupToPresModelMapper,
    private val consultationMapper: CompletedConsultationToPresModelMapper,
    private val dateMapper: DatePresModelMapper
) : RxViewModel() {

    /**
     * Cache of consultations whose status is in mapData's list; it is rebuilt on every load and
     * read by the click handlers to find a consultation by id.
     */
    private val loadedConsultations = ArrayList<Consultation>()
    private val loadedTelechackups = ArrayList<Telechackup>()

    /**
     * Starts as Loading so the screen shows progress before the first load finishes; the error
     * branch of loadScreenData relies on this value.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState = _screenState as LiveData<ScreenState>

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent = _screenEvent as LiveData<ScreenEvent>


    /**
     * The subscriptions are set up before the first load, so events that arrive while it runs
     * still trigger a reload.
     */
    init {
        subscribeOnConsultationCanceled()
        subscribeOnTelecheckupFormSent()
        subscribeOnChangeAppointmentState()
        loadScreenData()
    }

    fun loadScreenData() {
        val consultations = consultationsRepository.loadAllConsultations()
        // For the OMS flavor the telecheckup request is never made; an empty list stands in for
        // it, so zip can still combine the two sources.
        val telechackups = if (flavorsProvider.getFlavor() != Flavor.OMS)
            telechackupRepository.loadCompletedTelechackups()
        else Single.just(emptyList())
        launchRx {
            // zip emits only after both requests succeed, and fails if either one fails, so the
            // screen never shows half the data.
            Single.zip(consultations, telechackups) { consultations, telechackups ->
                mapData(consultations, telechackups)
            }
                .sendCrashlyticsNonFatalOnErrorAndRetry()
                .compose(getIoToMainComposer().single())
                .subscribe({
                    _screenState.postValue(ScreenState.Content(it))
                }, {
                    // On error, screenState's last value is posted again: Loading on first open,
                    // or the previous Content after a reload, which ends a swipe's spinner.
                    _screenState.postValue(_screenState.value)
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun mapData(
        consultations: List<Consultation>,
        telechackups: List<Telechackup>
    ): List<WidgetItem> {
        // Both caches are cleared before refilling, so a reload replaces the data and never
        // appends to it.
        loadedTelechackups.clear()
        loadedTelechackups.addAll(telechackups)
        loadedConsultations.clear()
        // Only consultations in these finished or canceled states are kept; any other status is
        // dropped and never reaches the screen or the click lookups.
        loadedConsultations.addAll(
            consultations.filter {
                it.status in listOf(
                    ConsultationStatus.CANCELED,
                    ConsultationStatus.ENDED,
                    ConsultationStatus.COMPLETED_UNSUCCESSFULLY,
                    ConsultationStatus.FILLED,
                    ConsultationStatus.ANALYZES_FINISHED,
                    ConsultationStatus.CANCELED,
                )
            })
        return getCacheData()
    }

    private fun getCacheData(): List<WidgetItem> {
        val widgets = ArrayList<WidgetItem>()
        // All telecheckups go into a single TelecheckupLayoutWidget placed above the
        // consultations, and it is added only when at least one telecheckup exists.
        if (loadedTelechackups.isNotEmpty()) {
            val telechackup = loadedTelechackups.let { telechackupMapper.map(it) }.onEach {
                it.onClick = { id ->
                    showTelecheckup((id))
                }
            }
            widgets.add(TelecheckupLayoutWidget(TelecheckupData(telechackup)))
        }
        // Starts 1000 days from today, so a date header is added before the first consultation
        // unless its slot falls on that exact day.
        var date = LocalDate.now().plusDays(1000)
        consultationMapper.map(loadedConsultations).forEach { model ->
            if (model.slotDate.toDate() != date.toDate()) {
                date = model.slotDate
                widgets.add(
                    ConsultationDateItem(ConsultationDateData(dateMapper.mapDate(model.slotDate)))
                )
            }
            // Each handler captures its own model, so a click always reports that item's id,
            // doctor and specialization.
            model.apply {
                onClick = { onConsultationClicked(model.id) }
                onLabolatoryClick = {
                    showScreen(it)
                }
                onDoctorDetails = {
                    _screenEvent.postValue(ScreenEvent.Doctor(model.doctorId, model.specializationId))
                }
                widgets.add(ConsultationItem(this))
            }

        }
        // When neither list has items the content is an empty list.
        if (loadedConsultations.isNullOrEmpty() && loadedTelechackups.isNullOrEmpty()) {
            return ArrayList()
        }
        return widgets
    }

    /**
     * Fires only from a consultation widget's laboratory link. The consultation is looked up only
     * to take its id for analytics; first throws NoSuchElementException if the cache holds no
     * consultation with that id.
     */
    private fun showScreen(labId: Long) {
        loadedConsultations.first {
            it.id == labId
        }.let {
            AnalyticalService.trackEvent(
                eventName = MetricType.MY_CONSULTATION.value,
                eventKey = "Laboratory",
                eventContent = "${it.id}"
            )
        }

        _screenEvent.postValue(ScreenEvent.Analyzes(labId))
    }

    /**
     * Uses the cache, so the id must belong to the latest load; first throws when nothing matches.
     */
    private fun onConsultationClicked(consultationId: Long) {
        val consultation = loadedConsultations.first {
            it.id == consultationId
        }
        AnalyticalService.trackEvent(
            eventName = MetricType.MY_CONSULTATION.value,
            eventKey = when (consultation.type) {
                // Only CLINIC is tagged "Clinic"; every other type, including any added later, is
                // reported as "Online".
                ConsultationType.CLINIC -> "Clinic"
                else -> "Online"
            },
            eventContent = "${consultation.id}"
        )
        // FILLED consultations open the result screen; every other kept status opens the details
        // screen.
        when (consultation.status) {
            ConsultationStatus.FILLED -> {
                _screenEvent.postValue(ScreenEvent.Result(consultation.id))
            }
            else -> {
                _screenEvent.postValue(ScreenEvent.Details(consultation.id))
            }
        }
    }

    private fun showTelecheckup(id: Long) {
        // For telecheckups the id is sent as the event key and the content is a single space.
        AnalyticalService.trackEvent(
            eventName = MetricType.GO_TELECHECKUPS.value,
            eventKey = id.toString(),
            eventContent = " "
        )
        _screenEvent.postValue(ScreenEvent.Telecheckup(id))
    }

    /**
     * Each form-sent emission reloads the whole screen, which keeps the telecheckup list current.
     */
    private fun subscribeOnTelecheckupFormSent() {
        launchRx {
            telecheckupService.onFormSentForStepSubject
                .compose(getIoToMainComposer().observable())
                .subscribe {
                    loadScreenData()
                }
        }
    }

    /**
     * Any appointment state change reloads both sources and rebuilds every widget.
     */
    private fun subscribeOnChangeAppointmentState() {
        launchRx {
            appointmentObserverService.onChangeAppointmentStateSubject
                .compose(getIoToMainComposer().observable())
                .subscribe {
                    loadScreenData()
                }
        }
    }

    /**
     * A canceled consultation triggers a reload; CANCELED is a kept status, so the item stays in
     * the list.
     */
    private fun subscribeOnConsultationCanceled() {
        launchRx {
            confirmAppointmentCancelService.onConsultationCanceledSubject
                .compose(getIoToMainComposer().observable())
                .subscribe {
                    loadScreenData()
                }
        }
    }
}
