/*
 * Loads the user's planned consultations and, except in the OMS flavor, their active telecheckups,
 * then turns them into one flat list of widget items published through screenState. loadScreenData
 * zips both loads, mapData filters them into cached lists, and getCacheData builds the list: a
 * telecheckup widget first, then consultations under date headers, today first and tomorrow
 * second. Click handlers set on each presentation model post navigation events through screenEvent
 * after tracking analytics. Five service subjects subscribed in init each trigger a full reload.
 */
package ru.velnevan.app.ui.main.my_notes.planned_screen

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
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepository
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.basket.BasketService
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
import ru.velnevan.app.widgets.consultation.my_notes.ConsultationPresModel
import ru.velnevan.app.widgets.telecheckup.TelecheckupData
import ru.velnevan.app.widgets.telecheckup.TelecheckupLayoutWidget

class ViewModel(
    private val telecheckupService: TelecheckupService,
    private val consultationsRepository: ConsultationsRepository,
    private val telechackupRepository: TelecheckupRepository,
    private val appointmentObserverService: AppointmentObserverService,
    private val basketService: BasketService,
    private val confirmAppointmentCancelService: ConfirmAppointmentCancelService,
    private val activateCodeService: ActivateCodeService,
    private val flavorsProvider: FlavorsProvider,
    internal val dialogsManager: DialogsManager,
    private val telechackupMapper: TelechackupToPresModelMapper,
    private val consultationMapper: PlannedConsultationToPresModelMapper,
    private val dateMapper: DatePresModelMapper
) : RxViewModel() {

    /**
     * Starts as Loading until the first successful load posts Content; a failed load reposts
     * whatever value is current.
     */
    internal val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * Filtered source list that onConsultationClicked searches by id; it is replaced on every
     * mapData call.
     */
    private val loadedConsultations = mutableListOf<Consultation>()
    /**
     * These three lists are cleared and refilled on each getCacheData call, so they only hold the
     * latest load.
     */
    private val consultationNow = mutableListOf<ConsultationPresModel>()
    private val consultationTomorrow = mutableListOf<ConsultationPresModel>()
    private val allConsultation = mutableListOf<ConsultationPresModel>()
    private val loadedTelechackups = mutableListOf<Telechackup>()

    /**
     * Subscriptions are set up before the first load, so any event after construction triggers a
     * reload.
     */
    init {
        subscribeOnConsultationCreated()
        subscribeOnNewProductActivated()
        subscribeOnConsultationCanceled()
        subscribeOnTelecheckupFormSent()
        subscribeOnChangeAppointmentState()
        loadScreenData()
    }

    fun loadScreenData() {
        val consultationSingle = consultationsRepository.loadAllConsultations()
        // The OMS flavor skips the telecheckup request and zips with an empty list, so its screen
        // never shows a telecheckup widget.
        val telechackupSingle: Single<List<Telechackup>> = if (flavorsProvider.getFlavor() != Flavor.OMS) {
            telechackupRepository.loadTelechackups()
        } else {
            Single.just(emptyList())
        }
        launchRx {
            // mapData runs only once both lists have arrived; an error from either load fails the
            // zipped Single.
            Single.zip(consultationSingle, telechackupSingle) { consultations, telechackups ->
                mapData(consultations, telechackups)
            }
                .sendCrashlyticsNonFatalOnErrorAndRetry()
                .compose(ioToMainComposer.single())
                .subscribe(
                    { _screenState.postValue(ScreenState.Content(it)) },
                    {
                        // The last state is posted again, which ends a swipe's spinner.
                        _screenState.postValue(_screenState.value)
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    }
                )
        }
    }

    internal fun mapData(
        consultations: List<Consultation>,
        telechackups: List<Telechackup>
    ): List<WidgetItem> {
        // A telecheckup is kept only if its current step's completeStatus is NEXT or CURRENT; a
        // null currentStep gives null, which matches neither, so that telecheckup is dropped.
        loadedTelechackups.clear()
        loadedTelechackups.addAll(
            telechackups.filter {
                listOf(TelecheckupStep.CompleteStatus.NEXT, TelecheckupStep.CompleteStatus.CURRENT)
                    .contains(it.currentStep?.completeStatus)
            }
        )
        loadedConsultations.clear()
        // Only consultations in one of the five listed statuses are cached and shown.
        loadedConsultations.addAll(
            consultations
                .filter {
                    listOf(
                        ConsultationStatus.NEW,
                        ConsultationStatus.CONNECTED,
                        ConsultationStatus.WAITING,
                        ConsultationStatus.ANALYZES_AWAITING,
                        ConsultationStatus.ANALYZES_PLACED
                    ).contains(it.status)
                }
        )
        return getCacheData()
    }

    private fun getCacheData(): MutableList<WidgetItem> {
        val listData = mutableListOf<WidgetItem>()
        consultationNow.clear()
        consultationTomorrow.clear()
        allConsultation.clear()

        // Buckets by slotDate: a slot equal to LocalDate.now() goes to consultationNow, now plus
        // one day to consultationTomorrow, and any other date, past or later, to allConsultation
        // in mapper order.
        consultationMapper.map(loadedConsultations).forEach { presModel ->
            when (presModel.slotDate) {
                LocalDate.now() -> consultationNow.add(presModel)
                LocalDate.now().plusDays(1) -> consultationTomorrow.add(presModel)
                else -> allConsultation.add(presModel)
            }
        }

        //Сортировка массива allConsultation из двух предыдущих массивов
        allConsultation.addAll(0, consultationTomorrow)
        // Inserting tomorrow at index 0 and then today at index 0 leaves today's items first,
        // tomorrow's next, then the rest.
        allConsultation.addAll(0, consultationNow)

        // The telecheckup widget precedes every consultation and is added only when at least one
        // telecheckup survived the filter; each model's click opens showTelecheckup.
        loadedTelechackups.takeIf { it.isNotEmpty() }?.let { list ->
            val telechackups = telechackupMapper.map(list).onEach { presModel ->
                presModel.onClick = ::showTelecheckup
            }
            listData.add(TelecheckupLayoutWidget(TelecheckupData(telechackups)))
        }

        // Starts 1000 days ahead so the first consultation, unless dated exactly then, opens a
        // date header.
        var currentDate = LocalDate.now().plusDays(1000)

        allConsultation.forEach { model ->
            if (model.slotDate.toDate() != currentDate.toDate()) {
                currentDate = model.slotDate
                listData.add(
                    ConsultationDateItem(
                        ConsultationDateData(dateMapper.mapDate(model.slotDate))
                    )
                )
            }
            // Each handler captures its own model, so a click carries that consultation's id,
            // doctor and specialization.
            model.onClick = { onConsultationClicked(model.id) }
            model.onLabolatoryClick = ::showScreen
            model.onDoctorDetails = {
                _screenEvent.postValue(ScreenEvent.Doctor(model.doctorId, model.specializationId))
            }
            listData.add(ConsultationItem(model))
        }

        // With neither consultations nor telecheckups, an empty list is returned.
        return if (allConsultation.isNullOrEmpty() && loadedTelechackups.isNullOrEmpty()) {
            mutableListOf()
        } else listData
    }

    /**
     * Records a Laboratory event with the consultation id, then asks the view to open the analyzes
     * screen.
     */
    private fun showScreen(id: Long) {
        AnalyticalService.trackEvent(
            MetricType.MY_CONSULTATION.value,
            "Laboratory",
            id.toString()
        )
        _screenEvent.postValue(ScreenEvent.Analyzes(id))
    }

    private fun onConsultationClicked(consultationId: Long) {
        // Resolves the full Consultation from the cache filled by mapData, since the presentation
        // model only supplies its id.
        val target = loadedConsultations.first { it.id == consultationId }
        // CLINIC is tracked as "Clinic"; every other type is tracked as "Online".
        val consultationType = when (target.type) {
            ConsultationType.CLINIC -> "Clinic"
            else -> "Online"
        }

        AnalyticalService.trackEvent(
            MetricType.MY_CONSULTATION.value,
            consultationType,
            target.id.toString()
        )
        // A FILLED consultation opens its result; every other status opens the details screen.
        when (target.status) {
            ConsultationStatus.FILLED -> _screenEvent.postValue(ScreenEvent.Result(target.id))
            else -> _screenEvent.postValue(ScreenEvent.Details(target.id))
        }
    }

    private fun showTelecheckup(id: Long) {
        // The telecheckup id is passed as the event's second argument, with a single space as the
        // third.
        AnalyticalService.trackEvent(MetricType.GO_TELECHECKUPS.value, id.toString(), " ")
        _screenEvent.postValue(ScreenEvent.Telecheckup(id))
    }

    /**
     * Sending a telecheckup step form reloads both lists so the step's new status is shown.
     */
    private fun subscribeOnTelecheckupFormSent() {
        launchRx {
            telecheckupService.onFormSentForStepSubject
                .compose(ioToMainComposer.observable())
                .subscribe { loadScreenData() }
        }
    }

    /**
     * Any appointment state change reloads the whole screen.
     */
    private fun subscribeOnChangeAppointmentState() {
        launchRx {
            appointmentObserverService.onChangeAppointmentStateSubject
                .compose(ioToMainComposer.observable())
                .subscribe { loadScreenData() }
        }
    }

    /**
     * Activating a code reloads the screen so newly available items appear.
     */
    private fun subscribeOnNewProductActivated() {
        launchRx {
            activateCodeService.onCodeActivateSubject
                .compose(ioToMainComposer.observable())
                .subscribe { loadScreenData() }
        }
    }

    /**
     * Creating an order reloads the screen so the new consultation appears.
     */
    private fun subscribeOnConsultationCreated() {
        launchRx {
            basketService.onOrderCreateSubject
                .compose(ioToMainComposer.observable())
                .subscribe { loadScreenData() }
        }
    }

    /**
     * A cancellation reloads the screen, which drops the consultation once its status leaves the
     * shown set.
     */
    private fun subscribeOnConsultationCanceled() {
        launchRx {
            confirmAppointmentCancelService.onConsultationCanceledSubject
                .compose(ioToMainComposer.observable())
                .subscribe { loadScreenData() }
        }
    }
}
