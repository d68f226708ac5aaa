/*
 * Shows clinics either as a list or as clustered map markers, and hands each user action to the
 * presenter, which answers through the View methods here such as showClinicList,
 * updateClinicMarkers, setViewType and showLoader. initView binds the views, wires the listeners
 * and asks for the map asynchronously. Once the map arrives, each time the camera stops moving the
 * visible bounds go to the presenter. The map and markerClusterManager fields are lateinit, so
 * every method that touches them must run only after the getMapAsync callback has assigned them.
 * Rendered markers carry a ClinicTag, which lets a tap on a marker reach the presenter with that
 * clinic's id.
 */
package ru.velnevan.app.ui.clinic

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
import ru.velnevan.app.ui.clinic.markers.ClinicMarker
import ru.velnevan.app.ui.labaratory.Coordinates
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.recycler_view_decorations.MarginBottomListDecoration
import ru.velnevan.app.utils.recycler_view_decorations.MarginTopListDecoration
import ru.velnevan.app.utils.ui.createBitmap
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.SearchInputClinicView

class ClinicsScreen : MvpFragment<Presenter>(),
    View {

    override val presenter: Presenter by lazy { Presenter(this) }
    override val layout: Int = R.layout.s_clinics
    /**
     * Created with the fragment, so it exists before initView attaches it to rvClinics; tapping a
     * row passes that clinic to the presenter's doctor-availability check.
     */
    private val clinicItemAdapter = ClinicItemAdapter().apply {
        onClinicClicked = {
            presenter.checkingAvailabilityDoctors(it)
        }
    }
    /**
     * View references are filled in initView and called through ?., so a missing id or an early
     * call does nothing instead of throwing.
     */
    private var bBack: ImageView? = null
    private var bFilter: ViewGroup? = null
    private var bList: TextView? = null
    private var bMap: TextView? = null
    private var bCurrentLocation: ImageView? = null
    private var bZoomIn: ImageView? = null
    private var bZoomOut: ImageView? = null
    private var etSearch: SearchInputClinicView? = null
    private var rvClinics: RecyclerView? = null
    private var vgContent: ViewGroup? = null
    private var vgMapContent: ViewGroup? = null
    private var pbLoader: LoaderDrView? = null
    private var tvEmptySearchResults: TextView? = null
    private var ivFilter: ImageView? = null
    /**
     * Assigned only inside the getMapAsync callback; reading it earlier (zoom buttons,
     * goToLocation, updateClinicMarkers, enableCurrentLocation) throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var map: GoogleMap
    private lateinit var markerClusterManager: ClusterManager<ClinicItem>

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        bFilter = view.findViewById(R.id.bFilter)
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
        ivFilter = view.findViewById(R.id.ivFilter)

        // MAP
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The idle listener reads the field map, which is assigned a few lines below in this same
        // callback, before any camera event can fire.
        mapFragment.getMapAsync { googleMap ->
            googleMap.uiSettings.isMyLocationButtonEnabled = false
            googleMap.setOnCameraIdleListener {
                presenter.onMapCameraChanged(map.projection.visibleRegion.latLngBounds)
            }
            map = googleMap
            // The cluster manager needs a ready map, so it is built here, and its renderer is
            // replaced so items draw their own bitmaps.
            markerClusterManager = ClusterManager(context, map)
            markerClusterManager.renderer = ResourcesRenderer(
                context,
                map, markerClusterManager
            )
            // Called here because it writes to map, which only now exists.
            enableCurrentLocation()
        }

        bBack?.setOnClickListener { presenter.closeScreen() }
        bFilter?.setOnClickListener { presenter.showFilterScreen() }
        bList?.setOnClickListener { presenter.switchToList() }
        bMap?.setOnClickListener { presenter.switchToMap() }
        bCurrentLocation?.setOnClickListener { presenter.goToCurrentLocation() }
        // These buttons use map directly, so a tap before the map callback has run would throw.
        bZoomIn?.setOnClickListener { map.animateCamera(CameraUpdateFactory.zoomIn()) }
        bZoomOut?.setOnClickListener { map.animateCamera(CameraUpdateFactory.zoomOut()) }
        val textChangedListener: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
                Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Runs after every edit, so each keystroke sends the full current text to the
            // presenter's filter.
            override fun afterTextChanged(s: Editable?) {
                presenter.applyFilter(s.toString())
            }
        }
        etSearch?.input?.apply {
            setHint(R.string.label_search_clinics)
            addTextChangedListener(textChangedListener)
            // Because && binds tighter than ||, the check reads as (an Enter key event) or a Done
            // action. Returning false leaves the event unconsumed, so default handling still runs
            // after the keyboard is hidden.
            setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    this@ClinicsScreen.hideSoftwareKeyboard()
                }
                false
            }
        }
        // Gives the list its adapter and an 8dp margin above and below items.
        rvClinics?.apply {
            tuneVertical(clinicItemAdapter)
            addItemDecoration(MarginTopListDecoration(dp(8, context)))
            addItemDecoration(MarginBottomListDecoration(dp(8, context)))
        }
    }

    override fun showClinicList(clinics: List<ClinicPresModel>) {
        clinicItemAdapter.setData(clinics)
    }

    /**
     * Only one mode is active at a time. For ViewType.MAP, bMap gets the white rounded background
     * and bold font, bList gets no background and medium font, and vgContent and etSearch are
     * hidden while vgMapContent shows. LIST is the mirror image, and the search field is visible
     * only in list mode.
     */
    override fun setViewType(viewType: ViewType) {
        bList?.background = getButtonBackground(isActive = viewType == ViewType.LIST)
        bList?.typeface = if (viewType == ViewType.LIST) {
            ResourcesCompat.getFont(requireContext(), R.font.bold)
        } else ResourcesCompat.getFont(requireContext(), R.font.medium)
        bMap?.background = getButtonBackground(isActive = viewType == ViewType.MAP)
        bMap?.typeface = if (viewType == ViewType.MAP) {
            ResourcesCompat.getFont(requireContext(), R.font.bold)
        } else ResourcesCompat.getFont(requireContext(), R.font.medium)
        vgMapContent?.goneIf(viewType != ViewType.MAP)
        vgContent?.goneIf(viewType != ViewType.LIST)
        etSearch?.goneIf(viewType != ViewType.LIST)
    }

    /**
     * Re-checks permissions so the my-location layer turns on once permission has been granted,
     * then reveals the custom current-location button.
     */
    override fun updateCurrentLocation(location: Location) {
        enableCurrentLocation()
        bCurrentLocation?.visible()
    }

    /**
     * Either fine or coarse permission is enough. Without both, the map is left unchanged. The
     * map's own location button stays off because bCurrentLocation takes its place.
     */
    private fun enableCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            map.isMyLocationEnabled = true
            map.uiSettings.isMyLocationButtonEnabled = false
        }
    }

    /**
     * Each call rebuilds the markers and replaces the previous click listener, then hides the
     * loader. Markers without a ClinicTag return false, so the map's default click handling
     * applies to them.
     */
    override fun updateClinicMarkers(clinics: List<ClinicPresModel>) {
        addMarkersToMap(clinics)
        map.setOnMarkerClickListener { marker ->
            val tag = (marker.tag as? ClinicTag) ?: return@setOnMarkerClickListener false
            presenter.showClinicInfo(tag.clinicId)
            true
        }
        showLoader(false)
    }

    /**
     * clearItems comes first so repeated updates replace the markers instead of piling them up. A
     * bitmap is drawn per clinic up front, and cluster() re-renders after the items change.
     */
    private fun addMarkersToMap(clinics: List<ClinicPresModel>) {
        markerClusterManager.clearItems()
        clinics.forEach {
            val bitmapMarker = ClinicMarker(requireContext(), it).createBitmap()
            val item = ClinicItem(it.id, bitmapMarker, it)
            markerClusterManager.addItem(item)
        }
        markerClusterManager.cluster()
    }

    override fun goToMarkersLocation() {
        presenter.goToCurrentLocation(defaultZoom = true)
    }

    /**
     * With defaultZoom the camera jumps to START_ZOOM_LEVEL (13). Otherwise the current zoom is
     * kept, e.g. at zoom 16 only the position changes.
     */
    override fun goToLocation(coordinates: Coordinates, defaultZoom: Boolean) {
        moveCameraToLocation(
            coordinates,
            if (defaultZoom) START_ZOOM_LEVEL else map.cameraPosition.zoom
        )
    }

    /**
     * moveCamera jumps at once, unlike the animated zoom buttons.
     */
    private fun moveCameraToLocation(coordinates: Coordinates, zoom: Float) {
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(coordinates.lat, coordinates.long), zoom
            )
        )
    }

    /**
     * visible=true hides vgContent and shows pbLoader; false does the reverse. The callback runs
     * once the swap animation ends.
     */
    override fun showLoader(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            goneViews = listOf(if (visible) vgContent else pbLoader),
            visibleViews = listOf(if (visible) pbLoader else vgContent),
        ) {
            onAnimationComplete.invoke()
        }
    }

    override fun setEmptySearchResultsViewVisibility(visible: Boolean) {
        tvEmptySearchResults?.goneIf(!visible)
    }

    override fun setFilterNotificationVisibility(visible: Boolean) {
        ivFilter?.goneIf(!visible)
    }

    /**
     * The active button gets a white fill with 8dp rounded corners. Inactive returns null, which
     * clears the background.
     */
    private fun getButtonBackground(isActive: Boolean): GradientDrawable? {
        return if (isActive) {
            GradientDrawable().apply {
                setColor(Color.parseColor("#FFFFFF"))
                cornerRadius = dp(8, context).toFloat()
            }
        } else null
    }

    /**
     * Attached to rendered markers so the marker click listener can recover the clinic id.
     */
    inner class ClinicTag(val clinicId: Long)

    inner class ResourcesRenderer(
        context: Context?,
        map: GoogleMap,
        clusterManager: ClusterManager<ClinicItem>
    ) : DefaultClusterRenderer<ClinicItem>(context, map, clusterManager) {
        /**
         * Uses the bitmap already built in addMarkersToMap, so rendering draws nothing new.
         */
        override fun onBeforeClusterItemRendered(
            item: ClinicItem,
            markerOptions: MarkerOptions
        ) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.marker))
        }

        /**
         * The tag is set after the default rendering so the marker exists, and a later tap can be
         * routed to showClinicInfo.
         */
        override fun onClusterItemRendered(clusterItem: ClinicItem, marker: Marker) {
            super.onClusterItemRendered(clusterItem, marker)
            marker.tag = ClinicTag(clusterItem.clinicId)
        }

        /**
         * clusterSize is not used, so every cluster gets the same colour: the theme's LEAD2 if one
         * is found, otherwise the lead_2 resource.
         */
        override fun getColor(clusterSize: Int): Int {
            return themeRepository.findColor(ColorCodes.LEAD2)
                ?: context!!.getColorCompat(R.color.lead_2)
        }
    }

    companion object {

        /**
         * Zoom used whenever goToLocation is called with defaultZoom = true.
         */
        private const val START_ZOOM_LEVEL = 13f

        fun newInstance(): ClinicsScreen {
            return ClinicsScreen()
        }
    }
}
