/*
 * Loads doctor experts, doctors and a help-finding card in parallel, turns them into presentation
 * models cached in memory, and publishes them as a widget list through screenState. Construction
 * resets the doctors filter service, subscribes to the like-status, clinic-filter and
 * authorization streams, and then starts the first load. A clinic-filter change or a completed
 * authorization reloads everything. Text search filters only the cached lists by name and never
 * reloads. Widget callbacks post navigation events to screenEvent. Like taps go through the like
 * service, and its change stream writes the new favorite flag back into the cache.
 */
package ru.velnevan.app.ui.doctors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.doctors.Doctor
import ru.velnevan.app.models.data.doctors.repository.DoctorsRepository
import ru.velnevan.app.models.data.doctors_experts.DoctorExpert
import ru.velnevan.app.models.data.doctors_experts.repository.DoctorsExpertsRepository
import ru.velnevan.app.models.data.help_finding.HelpFindingCard
import ru.velnevan.app.models.data.help_finding.repository.HelpFindingDoctorRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.analytics.AnalyticService
import ru.velnevan.app.models.services.analytics.AnalyticalProduct
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.models.services.doctors_filter.DoctorsFilterService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.widgets.doctor.DoctorPresModel
import ru.velnevan.app.widgets.doctor.DoctorsData
import ru.velnevan.app.widgets.doctor.layout.DoctorLayoutWidget
import ru.velnevan.app.widgets.doctor_expert.DoctorExpertPresModel
import ru.velnevan.app.widgets.doctor_expert.DoctorsExpertData
import ru.velnevan.app.widgets.doctor_expert.layout.DoctorExpertLayoutWidget
import ru.velnevan.app.widgets.help_finding.HelpFindingItem
import ru.velnevan.app.widgets.help_finding.HelpFindingPresModel

/**
 * The clinic flag decides two things: whether the help-finding card can be added to the widgets at
 * all, and which event onHelpFindDoctor posts when that card is tapped.
 */
class ViewModel(
    private val clinic: Boolean = false,
    private val dialogsManager: DialogsManager,
    private val doctorsRepository: DoctorsRepository,
    private val doctorsExpertsRepository: DoctorsExpertsRepository,
    private val helpFindingDoctor: HelpFindingDoctorRepository,
    private val chatAssistantRepository: ChatAssistantRepository,
    private val likeDoctorService: LikeDoctorService,
    private val doctorsFilterService: DoctorsFilterService,
    private val clinicFilterRepository: ClinicFilterRepository,
    private val loginByPhoneService: LoginByPhoneService,
    private val analyticsService: AnalyticService,
    private val doctorToPresModelMapper: DoctorToPresModelMapper
) : RxViewModel() {
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState
    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent
    private val _filterNotificationVisibility = MutableLiveData(false)
    val filterNotificationVisibility: LiveData<Boolean> = _filterNotificationVisibility
    /**
     * These caches are replaced on every successful load and are the only source for text search
     * and like-status updates.
     */
    private val loadedDoctors = mutableListOf<DoctorPresModel>()
    private val loadedDoctorsExpert = mutableListOf<DoctorExpertPresModel>()
    private var loadedHelpFindCard: HelpFindingPresModel? = null
    private var searchPhrase = ""
    /**
     * This is read once at construction, so a later change in chat availability is not seen by
     * this view model.
     */
    private var visibleHelpFindingCard = chatAssistantRepository.isChatAvailable()

    /**
     * The subscriptions are attached before the first load starts, so filter or authorization
     * changes that arrive while it is running trigger another load.
     */
    init {
        doctorsFilterService.reset()
        subscribeOnDoctorLikeStatusChanged()
        subscribeOnDoctorsFilterChanged()
        subscribeOnUserAuthorized()
        loadDoctors()
    }

    private fun loadDoctors() {
        launchRx {
            // zip emits only after all three sources succeed, and a failure in any one of them
            // fails the whole load. On the first load the screen then stays in Loading, and only
            // an error dialog is shown.
            Single.zip(
                doctorsExpertsRepository.loadDoctorsExpertsFromServer(clinicFilterRepository.filterSettings),
                doctorsRepository.loadDoctorsFromServer(clinicFilterRepository.filterSettings),
                helpFindingDoctor.loadedHelpFindingDoctorInfoCard()
            ) { doctorsExpert, doctors, findHelp -> mapData(doctorsExpert, doctors, findHelp) }
                .compose(ioToMainComposer.single())
                .subscribe({
                    // The filter badge is refreshed together with the content, so it matches the
                    // filter settings that were just used for the request.
                    _screenState.postValue(ScreenState.Content(it))
                    _filterNotificationVisibility.postValue(
                        clinicFilterRepository.hasFilterSettings()
                    )
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun mapData(
        doctorsExpert: List<DoctorExpert>,
        doctors: List<Doctor>,
        findCard: HelpFindingCard
    ): MutableList<WidgetItem> {
        // Each cache is cleared before it is refilled, so a reload replaces stale entries instead
        // of appending duplicates.
        loadedDoctorsExpert.clear()
        loadedDoctorsExpert.addAll(doctorToPresModelMapper.mapExperts(doctorsExpert.toMutableList()))
        loadedDoctors.clear()
        loadedDoctors.addAll(doctorToPresModelMapper.mapDoctors(doctors.toMutableList()))
        loadedHelpFindCard = doctorToPresModelMapper.mapHelpFind(findCard)
        setAnalyticalList()
        // Widgets are built from the full caches, so any active search phrase is not applied to
        // the freshly loaded content.
        return mapWidgets(loadedDoctors, loadedDoctorsExpert)
    }

    private fun setAnalyticalList() {
        // Expert names come first and doctor names second. For example, experts [A] and doctors
        // [B, C] give the taxonomy [A, B, C].
        val analyticsList = loadedDoctorsExpert.map { it.name }.toTypedArray() +
                loadedDoctors.map { it.name }.toTypedArray()
        analyticsService.setProduct(
            AnalyticalProduct(
                taxonomy = analyticsList
            )
        )
    }

    private fun mapWidgets(
        loadedDoctors: MutableList<DoctorPresModel>,
        loadedDoctorsExpert: MutableList<DoctorExpertPresModel>
    ): MutableList<WidgetItem> {
        val widgets = mutableListOf<WidgetItem>()
        // Widget order is fixed: the expert block first, then the doctor block, then the help
        // card. An empty list adds no block.
        if (loadedDoctorsExpert.isNotEmpty()) {
            // Callbacks are reassigned on every build. Filtered lists hold the same model objects
            // as the caches, so reassigning them is harmless.
            loadedDoctorsExpert.forEach { item -> item.onClick = { doctorId -> _screenEvent.postValue(ScreenEvent.DoctorExpertDetails(doctorId)) } }
            widgets.add(DoctorExpertLayoutWidget(DoctorsExpertData(loadedDoctorsExpert)))
        }
        if (loadedDoctors.isNotEmpty()) {
            loadedDoctors.forEach { item ->
                item.onLikeClicked = { presModel -> likeDoctor(presModel.id) }
                item.onDoctorClicked = { presModel -> _screenEvent.postValue(ScreenEvent.DoctorDetails(presModel.id)) }
                item.onSelectSlotClicked = { presModel -> _screenEvent.postValue(ScreenEvent.AppointmentTime(presModel.id)) }
            }
            widgets.add(DoctorLayoutWidget(DoctorsData(loadedDoctors)))
        }
        // The card needs both chat availability and a mapped card, and it is then added only when
        // clinic is true.
        if (!visibleHelpFindingCard || loadedHelpFindCard == null) return widgets
        if (clinic) {
            loadedHelpFindCard?.let {
                it.onClick = { onHelpFindDoctor() }
                widgets.add(HelpFindingItem(it))
            }
        }
        return widgets
    }

    fun applyFilter(filterPhrase: String) {
        // Repeating the same phrase is ignored, which avoids a duplicate search analytics event
        // and a redundant state post.
        if (searchPhrase == filterPhrase) return
        searchPhrase = filterPhrase
        refreshDoctorsView()
    }

    private fun refreshDoctorsView() {
        AnalyticalService.trackEvent(MetricType.SEARCH_DOCTOR.value)
        // Matching is a case-insensitive substring test, so "ann" matches "Anna" and "JOANNE".
        val filteredDoctors = loadedDoctors
            .filter { it.name.contains(searchPhrase, true) }.toMutableList()
        val filteredDoctorsExpert = loadedDoctorsExpert
            .filter { it.name.contains(searchPhrase, true) }.toMutableList()
        val widgets = mapWidgets(filteredDoctors, filteredDoctorsExpert)
        _screenState.postValue(ScreenState.Content(widgets))
    }

    private fun subscribeOnDoctorLikeStatusChanged() {
        launchRx {
            likeDoctorService.onDoctorLikeStatusChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // The pair carries the doctor id first and the new favorite flag second. The
                    // models are updated in place and no new screen state is posted.
                    loadedDoctors.filter { doctor -> doctor.id == it.first }
                        .forEach { doctor -> doctor.isFavorite = it.second }
                }
        }
    }

    private fun subscribeOnDoctorsFilterChanged() {
        launchRx {
            clinicFilterRepository.onClinicFilterSettingsChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    _filterNotificationVisibility.postValue(clinicFilterRepository.hasFilterSettings())
                    // The badge is updated at once, before the reload finishes, and loadDoctors
                    // posts it again once loading succeeds.
                    loadDoctors()
                }
        }
    }

    private fun subscribeOnUserAuthorized() {
        launchRx {
            loginByPhoneService.onAuthorizationCompleteSubject
                .compose(ioToMainComposer.observable())
                .subscribe { loadDoctors() }
        }
    }

    private fun onHelpFindDoctor() {
        // Clinic screens open an appeal. Other screens open the chat.
        if (clinic) _screenEvent.postValue(ScreenEvent.CreateAppeal)
        else _screenEvent.postValue(ScreenEvent.Chat)
    }

    private fun likeDoctor(doctorId: Long) {
        launchRx {
            // The id must be present in loadedDoctors, because first throws NoSuchElementException
            // when nothing matches.
            loadedDoctors.first { it.id == doctorId }.let {
                // This requests the opposite of the cached flag and ignores the result here. The
                // cache changes only when the like service emits on its status stream.
                likeDoctorService
                    .setLikeStatus(doctorId, !it.isFavorite)
                    .compose(ioToMainComposer.single())
                    .subscribe({ }, { })
            }
        }
    }

}
