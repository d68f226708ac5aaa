/*
 * Loads laboratories for the visible map area, publishes them as screen state, and moves the map
 * camera to the user's location. Each camera change turns the bounds into a viewport and requests
 * laboratories from the repository. mapData then drops any laboratory already delivered, so each
 * Content state carries only newly seen entries, and request errors go to dialogsManager.
 * goToCurrentLocation asks for the last known location and, whatever the outcome, starts location
 * tracking, posts a camera target and emits a Location event.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLngBounds
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.analyzes.Laboratory
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.location.LocationService
import ru.velnevan.app.ui.lab_analyses.LaboratoryToPresModelMapper
import ru.velnevan.app.models.data.clinic.MapViewPort
import ru.velnevan.app.utils.marker_map_render.Coordinates
import ru.velnevan.app.widgets.analyzes.laboratory.LaboratoryPresModel

class ViewModel(
    private val analysisRepository: AnalysisRepository,
    private val locationService: LocationService,
    private val dialogsManager: DialogsManager,
    private val laboratoryMapper: LaboratoryToPresModelMapper
) : RxViewModel() {
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    private val _toLocation = MutableLiveData<Coordinates>()
    val toLocation: LiveData<Coordinates> = _toLocation

    /**
     * Camera target that setLocation posts when locationService has no current location.
     */
    private val moscow = Coordinates(55.75583, 37.61778)

    /**
     * Holds every laboratory delivered during this ViewModel's lifetime and is never cleared, so a
     * given id reaches Content at most once.
     */
    private val oldList = mutableListOf<LaboratoryPresModel>()
    /**
     * Scratch buffer refilled on each mapData call; callers get a copy of it.
     */
    private val newList = mutableListOf<LaboratoryPresModel>()

    fun onMapCameraChanged(bounds: LatLngBounds) {
        // The first corner takes the north latitude with the west longitude, and the second the
        // south latitude with the east longitude; e.g. NE (56.0, 38.0) and SW (55.5, 37.2) give
        // ("56.0", "37.2") and ("55.5", "38.0").
        loadLaboratories(
            MapViewPort(
                MapViewPort.Corner(
                    bounds.northeast.latitude.toString(),
                    bounds.southwest.longitude.toString()
                ),
                MapViewPort.Corner(
                    bounds.southwest.latitude.toString(),
                    bounds.northeast.longitude.toString()
                )
            )
        )
    }

    private fun loadLaboratories(mapViewPort: MapViewPort? = null) {
        launchRx {
            analysisRepository
                .getAnalyzesLaboratoriesMap(mapViewPort)
                .map { mapData(it) }
                .compose(ioToMainComposer.single())
                .subscribe(
                    { _screenState.postValue(ScreenState.Content(it)) },
                    { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                )
        }
    }

    // Returns only laboratories that were not seen before; all of them are remembered in oldList
    @Synchronized
    private fun mapData(list: List<Laboratory>): List<LaboratoryPresModel> {
        // Because oldList is updated inside the loop, a second item with the same id in one batch
        // is skipped as well.
        newList.clear()
        list.forEach {
            // The empty check runs per item, so after the first add the loop continues through the
            // id test.
            if (oldList.isEmpty()) {
                newList.add(laboratoryMapper.map(it))
                oldList.add(laboratoryMapper.map(it))
            } else if (!oldList.any { listItem -> listItem.id == it.id }) {
                newList.add(laboratoryMapper.map(it))
                oldList.add(laboratoryMapper.map(it))
            }
        }

        // A copy is returned so that the next clear of newList cannot alter a list already posted.
        return newList.toList()
    }

    fun goToCurrentLocation() {
        launchRx {
            // The location value itself is discarded; setLocation reads
            // locationService.currentLocation instead, and errors are swallowed by the empty
            // handlers.
            locationService
                .getLastKnownLocation()
                .compose(ioToMainComposer.single())
                .doFinally {
                    // doFinally runs after both success and error, so the camera always moves,
                    // either to the current location or to the fallback.
                    locationService.startLocation()
                    setLocation()
                    _screenEvent.postValue(ScreenEvent.Location)
                }
                .subscribe({}, {})
        }
    }

    private fun setLocation() {
        locationService.currentLocation?.let {
            _toLocation.postValue(
                Coordinates(
                    it.latitude,
                    it.longitude
                )
            )
        } ?: run {
            _toLocation.postValue(moscow)
        }
    }
}
