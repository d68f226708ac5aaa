/*
 * Drives a laboratory-selection screen for one telecheckup step, showing its laboratories either
 * as a list or as map markers. onCreate loads the laboratories and subscribes to location changes.
 * Each repository fetch replaces the loadedLabs cache and maps the results to presentation models
 * for the View. Text filtering works only on that cache, so it needs a completed fetch first, and
 * all subscriptions go into compositeDisposable.
 */
package ru.velnevan.app.ui.labaratory

import io.reactivex.Single

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.labaratory.Laboratory
import ru.velnevan.app.models.data.labaratory.repository.LaboratoryRepository
import ru.velnevan.app.models.services.location.LocationService
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.ui.labaratory.details.LaboratoryDetailsPopup
import ru.velnevan.app.utils.logErrorAndRetry

/**
 * telecheckupStepId selects which laboratories the repository returns and is also passed to the
 * details popup.
 */
class Presenter(view : View, private val telecheckupStepId: Long) : MvpPresenter<View>(view), KoinComponent {

    private val locationService by inject<LocationService>()
    private val laboratoryRepository by inject<LaboratoryRepository>()
    private val showSupportPhonesService: ShowSupportPhonesService by inject()
    private val laboratoryToPresModelMapper: LaboratoryToPresModelMapper by inject()

    private var mSearchPhrase: String? = null
    /**
     * Holds the domain laboratories from the most recent fetch; loadLabs and
     * updateLaboratoryMarkers both clear and refill it, and refreshClinicViews filters this list
     * instead of querying again.
     */
    private val loadedLabs = mutableListOf<Laboratory>()

    /**
     * Fallback point used by goToCurrentLocation when the location service has no current
     * location.
     */
    private val moscow = Coordinates(55.75583, 37.61778)

    init {
        mSearchPhrase = ""
    }

    override fun onCreate() {
        loadLabs()
        subscribeOnLocationChangeSubject()
    }

    fun showSupportPhones() {
        showSupportPhonesService.showSupportPhonesSelector()
    }

    private fun loadLabs() {
        // The request starts inside the loader's onAnimationComplete callback, so it runs only
        // once the view invokes that callback; the success branch hides the loader again.
        view?.showLoader(true) {
            compositeDisposable.add(
                    laboratoryRepository
                            .getLaboratoriesForTelecheckup(telecheckupStepId)
                            .flatMap {
                                loadedLabs.clear()
                                loadedLabs.addAll(it)

                                Single.just(it.map { laboratoryToPresModelMapper.map(it) })
                            }
                            .logErrorAndRetry()
                            .compose(composer.single())
                            .subscribe(
                                    {
                                        // This list is not narrowed by mSearchPhrase; only
                                        // refreshClinicViews applies the filter.
                                        view?.setEmptySearchResultsViewVisibility(it.isEmpty())
                                        view?.showLoader(false)
                                        view?.showLabList(it)
                                    },
                                    {

                                    }
                            )
            )
        }
    }

    fun showLabInfo(laboratoryId: Long) {
        screensManager.showScreen(LaboratoryDetailsPopup.newInstance(telecheckupStepId, laboratoryId).apply {
            // Choosing a laboratory in the popup just closes the popup.
            onLaboratorySelected = {
                closeScreen()
            }
        })
    }

    fun switchToList() {
        loadLabs()
    }

    fun switchToMap() {
        view?.showMap()

        compositeDisposable.add(
                locationService.getLastKnownLocation()
                        .compose(composer.single())
                        .doFinally {
                            locationService.startLocation()
                            updateLaboratoryMarkers(true)
                        }
                        .subscribe(
                                {
                                    view?.updateCurrentLocation(it)
                                },
                                {

                                }
                        )
        )
    }

    /**
     * Fetches the same laboratories as loadLabs but renders them as map markers, optionally moving
     * the camera to them.
     */
    private fun updateLaboratoryMarkers(goToCenter : Boolean = false) {
        compositeDisposable.add(laboratoryRepository.getLaboratoriesForTelecheckup(telecheckupStepId)
                .flatMap {
                    loadedLabs.clear()
                    loadedLabs.addAll(it)

                    Single.just(it.map { laboratoryToPresModelMapper.map(it) })
                }
                .logErrorAndRetry()
                .compose(composer.single())
                .subscribe(
                        {
                            view?.updateLabMarkers(it)
                            if (goToCenter) {
                                view?.goToMarkersLocation()
                            }
                        }, {}
                ))
    }

    fun goToCurrentLocation() {
        val currLocation = locationService.currentLocation

        // Latitude and longitude are copied into Coordinates; with no location yet, the map goes
        // to the moscow point, and defaultZoom stays false either way.
        if (currLocation != null) {
            val coordinates = Coordinates(
                    currLocation.latitude,
                    currLocation.longitude
            )

            view?.goToLocation(coordinates)
        } else {
            view?.goToLocation(moscow)
        }
    }

    fun applyFilter(filterPhrase: String) {
        // Skips refiltering when the phrase has not changed.
        if (mSearchPhrase == filterPhrase) return

        mSearchPhrase = filterPhrase
        refreshClinicViews()
    }

    private fun refreshClinicViews() {
        // Matches the phrase against the name ignoring case, so "lab" matches a laboratory named
        // "City LAB".
        val filteredClinicsByAddress = loadedLabs
                .filter { it.name.contains(mSearchPhrase.orEmpty(), true) }
                .map { laboratoryToPresModelMapper.map(it) }

        view?.setEmptySearchResultsViewVisibility(filteredClinicsByAddress.isEmpty())
        view?.showLabList(filteredClinicsByAddress)
    }

    private fun subscribeOnLocationChangeSubject() {
        compositeDisposable.add(
                locationService.onLocationChangeSubject
                        .compose(composer.observable())
                        .subscribe(
                                {
                                    view?.updateCurrentLocation(it)
                                }
                        )
        )
    }
}
