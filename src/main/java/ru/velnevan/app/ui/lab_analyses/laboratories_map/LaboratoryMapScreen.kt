/*
 * Shows laboratories as clustered markers on a Google map and opens an info popup for the tapped
 * one. The map arrives asynchronously; once it is ready, the screen builds the cluster manager and
 * its renderer, then asks the view model to move to the current location. Each time the camera
 * stops, the visible bounds go to the view model and the loader is shown. A later Content state
 * adds markers, reclusters them and hides the loader. The view model also drives camera jumps
 * through toLocation and turns on the location layer through a Location event.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_map

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.ui.lab_analyses.laboratories_popup.LaboratoryInfoPopup
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.marker_map_render.Coordinates
import ru.velnevan.app.utils.marker_map_render.ItemTag
import ru.velnevan.app.utils.marker_map_render.PresModelItem
import ru.velnevan.app.utils.marker_map_render.ResourcesRenderer
import ru.velnevan.app.utils.ui.createBitmap
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.widgets.analyzes.laboratory.LaboratoryPresModel

class LaboratoryMapScreen : MvvmScreen<ViewModel>(R.layout.s_laboratory_map) {

    companion object {
        /**
         * Zoom used for every jump made by goToLocation; the zoom buttons step in and out from
         * whatever the current zoom is.
         */
        private const val START_ZOOM_LEVEL = 14.0f
    }

    // View model resolved through the Koin scope of this fragment
    override val viewModel: ViewModel by viewModel()

    /**
     * Null until getMapAsync delivers the map, so button taps and observer callbacks before then
     * do nothing because each use goes through a safe call.
     */
    private var map: GoogleMap? = null
    private var bZoomIn: AppCompatImageView? = null
    private var bZoomOut: AppCompatImageView? = null
    private var bCurrentLocation: AppCompatImageView? = null

    private lateinit var pbLoader: LoaderDrView

    /**
     * Lateinit and assigned only in the map-ready callback, so it must not be read before that
     * callback has run.
     */
    private lateinit var markerClusterManager: ClusterManager<PresModelItem>

    override fun initView(view: View) {
        bZoomIn = view.findViewById(R.id.bZoomIn)
        bZoomOut = view.findViewById(R.id.bZoomOut)
        bCurrentLocation = view.findViewById(R.id.bCurrentLocation)
        pbLoader = view.findViewById(R.id.pbLoader)

        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync { googleMap ->
            googleMap.uiSettings.isMyLocationButtonEnabled = false
            // Fires after every pan or zoom, including the first camera move; the bounds come from
            // the stored map field, which is assigned just below, before any idle can occur.
            googleMap.setOnCameraIdleListener {
                map?.projection?.visibleRegion?.latLngBounds?.let {
                    viewModel.onMapCameraChanged(it)
                }
                // The loader stays up until the next Content state reaches showContent.
                showLoader(true)
            }
            map = googleMap
            markerClusterManager = ClusterManager(context, map)
            map?.let { gmap ->
                markerClusterManager.renderer =
                    ResourcesRenderer(context, gmap, markerClusterManager)
            }
            // Called after map is set, so the resulting toLocation move has a map to act on.
            viewModel.goToCurrentLocation()
        }

        bCurrentLocation?.setOnClickListener { viewModel.goToCurrentLocation() }
        bZoomIn?.setOnClickListener { map?.animateCamera(CameraUpdateFactory.zoomIn()) }
        bZoomOut?.setOnClickListener { map?.animateCamera(CameraUpdateFactory.zoomOut()) }

        observe(this, viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> showLoader(true)
                is ScreenState.Content -> showContent(state.items)
            }
        }

        observe(this, viewModel.screenEvent) { event ->
            when (event) {
                is ScreenEvent.Location -> updateCurrentLocation()
            }
        }

        observe(this, viewModel.toLocation, ::goToLocation)
    }

    private fun goToLocation(coordinates: Coordinates) {
        // A jump with no animation, unlike the zoom buttons.
        map?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(coordinates.lat, coordinates.long),
                START_ZOOM_LEVEL
            )
        )
    }

    private fun showContent(list: List<LaboratoryPresModel>) {
        addMarkersToMap(list)
        // Set again on each Content; returning true for ItemTag markers consumes the tap, while
        // false lets the map apply its default handling.
        map?.setOnMarkerClickListener { mark ->
            when (mark.tag) {
                is ItemTag -> {
                    showLaboratoryInfo((mark.tag as ItemTag).itemId)
                    true
                }
                else -> false
            }
        }
        showLoader(false)
    }

    private fun showLoader(show: Boolean) {
        // For show = true, pbLoader goes into the visible list; for false, it goes into the gone
        // list.
        goneAndShowAnimation(
            goneViews = if (show) emptyList() else listOf(pbLoader),
            visibleViews = if (show) listOf(pbLoader) else emptyList()
        )
    }

    private fun showLaboratoryInfo(labId: Long) {
        screensManager.showScreen(LaboratoryInfoPopup.newInstance(labId))
    }

    private fun addMarkersToMap(labs: List<LaboratoryPresModel>) {
        // Earlier items are not cleared, so each Content batch adds to the markers already held by
        // the cluster manager.
        if (labs.isNotEmpty()) {
            labs.forEach {
                markerClusterManager.addItem(
                    PresModelItem(
                        it.id,
                        LabMarker(requireContext(), it).createBitmap(),
                        Coordinates(it.lat, it.lng)
                    )
                )
            }
        }
        // Runs even for an empty list and re-renders the items already present.
        markerClusterManager.cluster()
    }

    private fun updateCurrentLocation() {
        enableCurrentLocation()
        // The button is revealed even if neither location permission is granted.
        bCurrentLocation?.visible()
    }

    private fun enableCurrentLocation() {
        // Either fine or coarse location is enough; with neither granted, the location layer stays
        // off.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            map?.isMyLocationEnabled = true
            // The built-in button stays hidden because bCurrentLocation takes its role.
            map?.uiSettings?.isMyLocationButtonEnabled = false
        }
    }
}
