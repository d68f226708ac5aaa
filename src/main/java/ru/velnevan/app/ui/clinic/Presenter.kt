/*
 * Presenter behind a clinic screen that shows clinics either as map markers or as a searchable
 * list. onCreate subscribes to filter and location changes, selects map mode, sends the last known
 * location to the view and then starts location updates. Each map camera move triggers a delayed
 * request for the visible area, which replaces loadedClinics and redraws the markers. Switching to
 * the list loads clinics into loadedClinicsInList, and the search phrase then filters that list
 * locally. Map results and list results are kept apart, so neither one feeds the other.
 */
package ru.velnevan.app.ui.clinic

import com.google.android.gms.maps.model.LatLngBounds
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.clinic.Clinic
import ru.velnevan.app.models.data.clinic.MapViewPort
import ru.velnevan.app.models.data.clinic.repository.ClinicRepository
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.location.LocationService
import ru.velnevan.app.ui.clinic_filter.ClinicFilterScreen
import ru.velnevan.app.ui.clinic_info.ClinicInfoPopup
import ru.velnevan.app.ui.create_appeal.CreateAppealScreen
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.ui.labaratory.Coordinates
import ru.velnevan.app.utils.logErrorAndRetry
import java.util.concurrent.TimeUnit

class Presenter(view: View) : MvpPresenter<View>(view) {

    private val locationService: LocationService by inject()
    private val clinicRepository: ClinicRepository by inject()
    private val clinicFilterRepository: ClinicFilterRepository by inject()
    private val chatAssistantRepository: ChatAssistantRepository by inject()
    private val dialogsManager: DialogsManager by inject()
    private val clinicToPresModelMapper: ClinicToPresModelMapper by inject()

    private val loadedClinics = mutableListOf<Clinic>()
    /**
     * Evaluated once, when the presenter is constructed, so checkingAvailabilityDoctors keeps
     * using this value for the presenter's whole lifetime.
     */
    private val chatAvailability = chatAssistantRepository.isChatAvailable()
    /**
     * Fallback target for goToCurrentLocation when locationService has no current location.
     */
    private val moscow: Coordinates = Coordinates(lat = 55.75583, long = 37.61778)
    private var mSearchPhrase = ""
    private val loadedClinicsInList = mutableListOf<Clinic>()
    /**
     * The setter forwards every assignment to the view, so the assignment in onCreate applies map
     * mode to the view even though MAP is already the default.
     */
    private var currentViewType: ViewType = ViewType.MAP
        set(value) {
            field = value
            view?.setViewType(value)
        }
    /**
     * Stays true until the first successful map response, so the camera jumps to the markers only
     * once and later camera moves don't keep recentring it.
     */
    private var isFirstClinicsLoadedFirstTimeForMap = true
    /**
     * Holds the latest camera request so that the next camera change can take it out of
     * compositeDisposable before adding its own.
     */
    private var mapRequest: Disposable? = null

    override fun onCreate() {
        subscribeOnDoctorsFilterChanged()
        subscribeOnLocationChangeSubject()
        currentViewType = ViewType.MAP
        // doFinally starts location updates whether the last known location arrives or fails.
        compositeDisposable.add(
            locationService.getLastKnownLocation()
                .compose(composer.single())
                .doFinally { locationService.startLocation() }
                .subscribe({ view?.updateCurrentLocation(it) }, {
                    dialogsManager.showMessageError(it, StringCodes.NOT_LAST_LOCATION)
                })
        )
    }

    fun checkingAvailabilityDoctors(clinic: ClinicPresModel) {
        // The clinic id is written into the shared filter settings before either screen is shown.
        clinicFilterRepository.filterSettings.clinicId = clinic.id

        // The appeal screen opens only when the clinic has no doctors and chat is available; in
        // every other case, including no doctors with chat unavailable, the doctors screen opens.
        if (!clinic.doctorsAvailable && chatAvailability) {
            showCreateAppeal()
        } else {
            showDoctors()
        }
    }

    private fun showCreateAppeal() = screensManager.showScreen(CreateAppealScreen())

    private fun showDoctors() = screensManager.showScreen(DoctorsScreenWidgets.newInstance(true))

    fun showFilterScreen() = screensManager.showScreen(ClinicFilterScreen.newInstance())

    fun showClinicInfo(clinicId: Long) {
        screensManager.showScreen(ClinicInfoPopup.newInstance(clinicId))
    }

    fun onMapCameraChanged(cameraBounds: LatLngBounds) {
        view?.showLoader(true) {
            mapRequest?.let { compositeDisposable.remove(it) }
            // The 1500 ms delay lets the camera settle before any request is sent. A new camera
            // change within that window removes the earlier request, which is still waiting, from
            // compositeDisposable first.
            compositeDisposable.add(
                Observable.just(cameraBounds)
                    .delay(1500, TimeUnit.MILLISECONDS)
                    .flatMapSingle {
                        // The bounds are turned into corners. Top-left takes the north latitude
                        // and the west longitude, and bottom-right takes the south latitude and
                        // the east longitude. For example, SW (55.7, 37.5) and NE (55.8, 37.7)
                        // give topLeft ("55.8", "37.5") and bottomRight ("55.7", "37.7").
                        val viewPort = MapViewPort(
                            topLeftCorner = MapViewPort.Corner(
                                lat = it.northeast.latitude.toString(),
                                lng = it.southwest.longitude.toString()
                            ),
                            bottomRightCorner = MapViewPort.Corner(
                                lat = it.southwest.latitude.toString(),
                                lng = it.northeast.longitude.toString()
                            )
                        )
                        clinicRepository.getClinics(
                            viewPort,
                            clinicFilterRepository.filterSettings.specializationId
                        )
                    }
                    .flatMapSingle {
                        // Replaces rather than appends, so loadedClinics holds only the clinics
                        // from the most recent viewport.
                        loadedClinics.clear()
                        loadedClinics.addAll(it)
                        val clinics = it.map { clinic -> clinicToPresModelMapper.map(clinic) }
                        Single.just(clinics)
                    }
                    .logErrorAndRetry()
                    .compose(composer.observable())
                    .subscribe({
                        view?.updateClinicMarkers(it)
                        // Only the first delivered result moves the camera to the markers.
                        if (isFirstClinicsLoadedFirstTimeForMap) {
                            isFirstClinicsLoadedFirstTimeForMap = false
                            view?.goToMarkersLocation()
                        }
                    }, {
                        dialogsManager.showMessageError(
                            it,
                            StringCodes.FAILED_LIST_CLINICS
                        )
                    }).also { mapRequest = it }
            )
        }
    }

    fun switchToList() {
        // Returning early on a repeat call avoids a second load and a redundant view update.
        if (currentViewType == ViewType.LIST) return
        currentViewType = ViewType.LIST
        // The network is hit only while the list cache is empty, so a load that returns no clinics
        // is retried on the next switch to the list.
        if (loadedClinicsInList.isEmpty()) {
            loadClinics()
        } else {
            refreshClinicViews()
        }
    }

    fun switchToMap() {
        // Returning to the map reloads nothing, because the map refreshes through camera changes.
        if (currentViewType == ViewType.MAP) return
        currentViewType = ViewType.MAP
    }

    fun goToCurrentLocation(defaultZoom: Boolean = false) {
        locationService.currentLocation?.let {
            view?.goToLocation(
                Coordinates(
                    lat = it.latitude,
                    long = it.longitude
                ),
                defaultZoom
            )
        } ?: view?.goToLocation(moscow, defaultZoom)
    }

    fun applyFilter(filterPhrase: String) {
        // Repeating the same phrase skips refiltering.
        if (mSearchPhrase == filterPhrase) {
            return
        }
        mSearchPhrase = filterPhrase
        refreshClinicViews()
    }

    private fun refreshClinicViews() {
        // The match is a case-insensitive substring of the name. For example, "clin" matches "City
        // Clinic", and an empty phrase matches every clinic.
        val clinics = loadedClinicsInList.filter {
            it.name.contains(mSearchPhrase, true)
        }.map {
            clinicToPresModelMapper.map(it)
        }
        this.view?.setEmptySearchResultsViewVisibility(clinics.isEmpty())
        this.view?.showClinicList(clinics)
    }

    private fun subscribeOnDoctorsFilterChanged() {
        compositeDisposable.add(
            clinicFilterRepository.onClinicFilterSettingsChangedSubject
                .compose(composer.observable())
                .subscribe {
                    // A filter change only updates the notification badge here, and neither clinic
                    // list is reloaded.
                    view?.setFilterNotificationVisibility(clinicFilterRepository.hasFilterSettings())
                })
    }

    private fun subscribeOnLocationChangeSubject() {
        compositeDisposable.add(
            locationService.onLocationChangeSubject
                .compose(composer.observable())
                .subscribe {
                    view?.updateCurrentLocation(it)
                })
    }

    /**
     * Passes null instead of a viewport and uses the current specialization filter.
     */
    private fun loadClinics() {
        view?.showLoader(true) {
            compositeDisposable.add(
                clinicRepository.getClinics(
                    null,
                    clinicFilterRepository.filterSettings.specializationId
                )
                    .flatMap { clinics ->
                        loadedClinicsInList.clear()
                        // The full unfiltered result is cached so that later search changes can be
                        // filtered locally through refreshClinicViews.
                        loadedClinicsInList.addAll(clinics)
                        // Applies the current search phrase straight away, so a phrase typed
                        // before the load finishes is still honoured.
                        val filteredClinics = clinics.filter {
                            it.name.contains(
                                mSearchPhrase,
                                true
                            )
                        }
                            .map { clinicToPresModelMapper.map(it) }
                        Single.just(filteredClinics)
                    }
                    .logErrorAndRetry()
                    .compose(composer.single())
                    .subscribe({
                        view?.setEmptySearchResultsViewVisibility(it.isEmpty())
                        view?.setFilterNotificationVisibility(clinicFilterRepository.hasFilterSettings())
                        // Loader is hidden before the list is shown.
                        view?.showLoader(false)
                        view?.showClinicList(it)
                    }, {
                        dialogsManager.showMessageError(
                            it,
                            StringCodes.FAILED_LIST_CLINICS
                        )
                    }))
        }
    }
}
