/*
 * Renders clustered map markers for PresModelItem. Each single item is drawn with its own bitmap
 * and tagged with its id, and cluster bubbles take a themed color. The theme repository is
 * injected lazily through Koin, so it is resolved only when a cluster color is first needed.
 */
package ru.velnevan.app.utils.marker_map_render

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.getColorCompat

class ResourcesRenderer(
    val context: Context?,
    map: GoogleMap,
    clusterManager: ClusterManager<PresModelItem>
) :
    DefaultClusterRenderer<PresModelItem>(context, map, clusterManager),
    KoinComponent {
    private val themeRepository: ThemeRepository by inject()


    override fun onBeforeClusterItemRendered(item: PresModelItem, markerOptions: MarkerOptions) {
        // Sets the icon before the marker is added, using the item's bitmap.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.marker))
    }

    override fun onClusterItemRendered(clusterItem: PresModelItem, marker: Marker) {
        // Stores the id on the marker, so code that holds only the Marker can recover the item.
        marker.tag = ItemTag(clusterItem.markerId)
    }

    override fun getColor(clusterSize: Int): Int {
        // The color is the same for every cluster size. It falls back to the lead_2 resource when
        // the theme has no LEAD2 color, and that path throws if context is null.
        return themeRepository.findColor(ColorCodes.LEAD2) ?: context!!.getColorCompat(R.color.lead_2)
    }

}
