/*
 * A fragment that shows laboratories either as a searchable list or as clustered, custom-drawn
 * markers on a Google map, and hands every user action to a presenter. initView binds the views
 * and wires their listeners, and the presenter then drives the screen through the View callbacks:
 * showLabList, showMap, updateLabMarkers, goToLocation and showLoader. The map and its cluster
 * manager arrive asynchronously, so each map method checks isInitialized first and does nothing
 * until then. Both a list tap and a marker tap end in presenter.showLabInfo with a lab id; for
 * markers, the id comes from the LaboratoryTag the renderer attaches.
 */
package ru.velnevan.app.ui.labaratory

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.ui.labaratory.markers.LabMarker
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.ui.createBitmap
import ru.velnevan.app.utils.recycler_view_decorations.MarginBottomListDecoration
import ru.velnevan.app.utils.recycler_view_decorations.MarginTopListDecoration
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.SearchInputClinicView

class LaboratoryScreen : MvpFragment<Presenter>(), View {

    private lateinit var map: GoogleMap
    private lateinit var markerClusterManager: ClusterManager<LabItem>

    /**
     * Built on first access. requireArguments throws if the fragment has no arguments bundle, so
     * instances should come from newInstance.
     */
    override val presenter by lazy {
        Presenter(
            this,
            requireArguments().getLong(ARG_TELECHECKUP_STEP_ID)
        )
    }
    override val layout = R.layout.s_laboratory

    private var bBack: ImageView? = null
    private var bPhone: ImageView? = null

    private var bList: TextView? = null
    private var bMap: TextView? = null
    private var etSearch: SearchInputClinicView? = null
    private var rvClinics: RecyclerView? = null

    private var tvEmptySearchResults: TextView? = null

    private var vgMapContent: ViewGroup? = null
    private var vgContent: ViewGroup? = null
    private var pbLoader: LoaderDrView? = null
    private var bCurrentLocation: ImageView? = null
    private var bZoomIn: ImageView? = null
    private var bZoomOut: ImageView? = null

    /**
     * List taps pass the lab id to the same presenter call that marker taps use, so both views
     * open the same lab info.
     */
    private val laboratoryItemAdapter by lazy {
        LaboratoryItemAdapter().apply {
            onLabClicked = { presenter.showLabInfo(it.id) }
        }
    }

    /**
     * Only binds views and registers listeners here; the lists and markers arrive later from the
     * presenter through the View callbacks.
     */
    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        bPhone = view.findViewById(R.id.bPhone)
        bList = view.findViewById(R.id.bList)
        bMap = view.findViewById(R.id.bMap)
        bCurrentLocation = view.findViewById(R.id.bCurrentLocation)
        bZoomIn = view.findViewById(R.id.bZoomIn)
        bZoomOut = view.findViewById(R.id.bZoomOut)
        etSearch = view.findViewById(R.id.etSearch)
        rvClinics = view.findViewById(R.id.rvClinics)
        vgMapContent = view.findViewById(R.id.vgMapContent)
        vgContent = view.findViewById(R.id.vgContent)
        pbLoader = view.findViewById(R.id.pbLoader)
        tvEmptySearchResults = view.findViewById(R.id.tvEmptySearchResults)

        // map and markerClusterManager are lateinit and are only assigned once getMapAsync
        // delivers the map. The zoom buttons, enableCurrentLocation, updateLabMarkers and
        // goToLocation all touch them, so each does nothing before that point.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map)
        (mapFragment as SupportMapFragment).getMapAsync {
            // The platform location button is turned off because the layout's bCurrentLocation
            // button triggers presenter.goToCurrentLocation instead.
            it.uiSettings.isMyLocationButtonEnabled = false
            map = it
            markerClusterManager = ClusterManager(context, map)
            markerClusterManager.renderer = ResourcesRenderer(context, map, markerClusterManager)
            // ClusterManager works as the camera-idle listener, so clusters are recomputed each
            // time a pan or zoom settles.
            map.setOnCameraIdleListener(markerClusterManager)
        }

        bBack?.setOnClickListener { presenter.closeScreen() }
        bPhone?.setOnClickListener { presenter.showSupportPhones() }
        bList?.setOnClickListener { presenter.switchToList() }
        bMap?.setOnClickListener { presenter.switchToMap() }
        bCurrentLocation?.setOnClickListener { presenter.goToCurrentLocation() }

        // A tap that comes before the map is ready is ignored instead of touching an uninitialised
        // lateinit.
        bZoomIn?.setOnClickListener {
            if (::map.isInitialized) map.animateCamera(CameraUpdateFactory.zoomIn())
        }
        bZoomOut?.setOnClickListener {
            if (::map.isInitialized) map.animateCamera(CameraUpdateFactory.zoomOut())
        }

        etSearch?.input?.apply {
            // Each edit sends the whole current text to the presenter, including the empty string
            // after the field is cleared.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    presenter.applyFilter(s.toString())
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit
            })
            // Returning false lets the default editor-action handling still run after the keyboard
            // is hidden.
            setOnEditorActionListener { _, actionId, event ->
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftwareKeyboard()
                }
                false
            }
        }

        // The two 8dp decorations add spacing above and below the list items.
        rvClinics?.apply {
            tuneVertical(laboratoryItemAdapter)
            addItemDecoration(MarginTopListDecoration(8.dp(context)))
            addItemDecoration(MarginBottomListDecoration(8.dp(context)))
        }
    }

    /**
     * Marks the list tab as active (white rounded background, bold font) and the map tab as plain,
     * then swaps the map out for the list and search field before handing the labs to the adapter.
     */
    override fun showLabList(labs: List<LabPresModel>) {
        bList?.background = getButtonBackground(true)
        bList?.typeface = ResourcesCompat.getFont(requireContext(), R.font.bold)
        bMap?.background = getButtonBackground(false)
        bMap?.typeface = ResourcesCompat.getFont(requireContext(), R.font.medium)

        goneAndShowAnimation(
            listOf(vgMapContent),
            listOf(vgContent, etSearch)
        )

        laboratoryItemAdapter.setData(labs)
    }

    /**
     * The loader is shown together with the map and stays up until updateLabMarkers hides it after
     * the markers are queued.
     */
    override fun showMap() {
        bMap?.background = getButtonBackground(true)
        bMap?.typeface = ResourcesCompat.getFont(requireContext(), R.font.bold)
        bList?.background = getButtonBackground(false)
        bList?.typeface = ResourcesCompat.getFont(requireContext(), R.font.medium)

        goneAndShowAnimation(
            listOf(etSearch, vgContent),
            listOf(vgMapContent, pbLoader)
        )

        enableCurrentLocation()
    }

    /**
     * Repeats the location-layer setup, which does nothing if it ran before the map was ready, and
     * reveals the custom location button.
     */
    override fun updateCurrentLocation(location: Location) {
        enableCurrentLocation()

        bCurrentLocation?.visible()
    }

    /**
     * Either fine or coarse permission is enough. If neither is granted, the layer stays off and
     * no permission is requested here.
     */
    private fun enableCurrentLocation() {
        if (!::map.isInitialized) return
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The Maps SDK throws SecurityException if this is set without a location permission,
            // so the check above must come first.
            map.isMyLocationEnabled = true
            // Will use custom button.
            map.uiSettings.isMyLocationButtonEnabled = false
        }
    }


    /**
     * Returns at once if the map is not ready yet, so labs delivered earlier are not drawn and the
     * loader stays visible.
     */
    override fun updateLabMarkers(labs: List<LabPresModel>) {
        if (!::map.isInitialized) return
        addMarkersToMap(labs)

        // Replaces any earlier listener on each call. Returning true consumes the tap on lab
        // markers and skips the default marker behaviour; markers without a LaboratoryTag, such as
        // cluster bubbles, return false and keep it.
        map.setOnMarkerClickListener { marker ->
            if (marker.tag is LaboratoryTag) {
                presenter.showLabInfo((marker.tag as LaboratoryTag).id)
                true
            } else {
                false
            }
        }

        // Hides the loader once the markers are queued; the list's vgContent stays hidden under
        // the map.
        goneAndShowAnimation(listOf(pbLoader), emptyList())
    }

    /**
     * Clearing first makes each call replace the marker set instead of adding to it. For example,
     * two calls with 5 labs leave 5 items, not 10.
     */
    private fun addMarkersToMap(labs: List<LabPresModel>) {
        markerClusterManager.clearItems()
        labs.forEach { lab ->
            val labMarker = LabMarker(context = requireContext(), labPresModel = lab)
            // Each lab's marker is a bitmap drawn from a LabMarker view, which the renderer later
            // uses as the marker icon.
            val drawable = labMarker.createBitmap()
            markerClusterManager.addItem(
                LabItem(
                    lab.id,
                    drawable,
                    lab
                )
            )
        }
        // Forces an immediate recluster so the new items show up without waiting for a camera-idle
        // event.
        markerClusterManager.cluster()
    }

    /**
     * With defaultZoom the camera moves to the point at START_ZOOM_LEVEL (14). Otherwise it keeps
     * the current zoom, for example 9.5, and only pans.
     */
    override fun goToLocation(coordinates: Coordinates, defaultZoom: Boolean) {
        if (!::map.isInitialized) return
        if (defaultZoom) {
            moveCameraToLocation(coordinates, START_ZOOM_LEVEL)
        } else {
            moveCameraToLocation(coordinates, map.cameraPosition.zoom)
        }
    }

    /**
     * Hands the request back to the presenter, which decides where to move the camera.
     */
    override fun goToMarkersLocation() {
        presenter.goToCurrentLocation()
    }

    private fun moveCameraToLocation(coordinates: Coordinates, zoom: Float) {
        map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(coordinates.lat, coordinates.long), zoom
            )
        )
    }

    /**
     * visible=true hides the list content and shows the loader, and false does the reverse. The
     * callback runs once the animation ends.
     */
    override fun showLoader(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            listOf(if (visible) vgContent else pbLoader),
            listOf(if (visible) pbLoader else vgContent),
            onAnimationEndCallback = onAnimationComplete
        )
    }

    /**
     * Only shows or hides the placeholder; the list contents are left as they are.
     */
    override fun setEmptySearchResultsViewVisibility(visible: Boolean) {
        tvEmptySearchResults?.goneIf(!visible)
    }

    /**
     * Draws single items with their own lab bitmap, colours cluster bubbles, and tags each
     * rendered item marker with its lab id.
     */
    inner class ResourcesRenderer(context: Context?, map: GoogleMap, clusterManager: ClusterManager<LabItem>) :
        DefaultClusterRenderer<LabItem>(context, map, clusterManager) {
        override fun onBeforeClusterItemRendered(item: LabItem, markerOptions: MarkerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.marker))
        }

        /**
         * The theme's LEAD2 colour takes priority, and the bundled lead_2 resource is used only
         * when the theme returns null.
         */
        override fun getColor(clusterSize: Int): Int =
            themeRepository.findColor(ColorCodes.LEAD2)
                ?: this@LaboratoryScreen.context!!.getColorCompat(R.color.lead_2)

        override fun onClusterItemRendered(clusterItem: LabItem, marker: Marker) {
            super.onClusterItemRendered(clusterItem, marker)
            // The tag is set after super so that the marker click listener in updateLabMarkers can
            // map a tapped marker back to its lab id.
            marker.tag = LaboratoryTag(clusterItem.labId)
        }
    }

    inner class LaboratoryTag(val id: Long)

    /**
     * An active tab gets a white background with 8dp rounded corners. An inactive tab gets null,
     * which clears any background left from the previous state.
     */
    private fun getButtonBackground(active: Boolean) =
        if (active) {
            GradientDrawable().apply {
                setColor(Color.parseColor("#FFFFFF"))
                cornerRadius = 8.dp(context).toFloat()
            }
        } else {
            null
        }

    companion object {
        private const val ARG_TELECHECKUP_STEP_ID = "ARG_TELECHECKUP_STEP_ID"
        private const val START_ZOOM_LEVEL = 14f

        /**
         * A newly constructed fragment has no arguments, so the elvis branch always runs and
         * stores the step id that the presenter reads.
         */
        fun newInstance(telecheckupStepId: Long): LaboratoryScreen {
            val fragment = LaboratoryScreen()
            fragment.arguments = fragment.arguments
                ?: Bundle().apply { putLong(ARG_TELECHECKUP_STEP_ID, telecheckupStepId) }
            return fragment
        }
    }
}
