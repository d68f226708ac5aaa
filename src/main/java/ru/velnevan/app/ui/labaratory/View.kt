/*
 * Declares the screen operations the laboratory Presenter calls: list and map display, markers,
 * camera movement, the empty-results view and the loader.
 */
package ru.velnevan.app.ui.labaratory

import android.location.Location

interface View {

    fun showMap()
    fun showLabList(labs: List<LabPresModel>)

    fun updateLabMarkers(labs: List<LabPresModel>)
    fun updateCurrentLocation(location: Location)

    fun goToMarkersLocation()
    fun goToLocation(coordinates: Coordinates, defaultZoom: Boolean = false)

    fun setEmptySearchResultsViewVisibility(visible: Boolean)

    fun showLoader(visible: Boolean, onAnimationComplete: () -> Unit = {})
}
