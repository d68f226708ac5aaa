package ru.velnevan.app.ui.clinic

import android.location.Location
import ru.velnevan.app.ui.labaratory.Coordinates

/**
 * Screen contract for the clinic list: it switches between list and map modes, shows clinics as a
 * list or as map markers, moves the map camera and toggles loader, filter and empty-result
 * indicators.
 */
interface View {

    /**
     * Set 2 types of view: "List" and "Map"
     */
    fun setViewType(viewType: ViewType)

    /**
     * Change visibility of search filters notification icon
     */
    fun setFilterNotificationVisibility(visible: Boolean)

    /**
     * Show loader
     */
    fun showLoader(visible: Boolean, onAnimationComplete: () -> Unit = {})

    /**
     * Update current user location
     */
    fun updateCurrentLocation(location: Location)

    /**
     * Update marker in current list for map
     */
    fun updateClinicMarkers(clinics: List<ClinicPresModel>)

    /**
     * Go to the given location
     */
    fun goToLocation(coordinates: Coordinates, defaultZoom: Boolean = false)

    /**
     * Go to map's markers location
     */
    fun goToMarkersLocation()

    /**
     * Update clinic list
     */
    fun showClinicList(clinics: List<ClinicPresModel>)

    /**
     * Show empty view for search list
     */
    fun setEmptySearchResultsViewVisibility(visible: Boolean)
}
