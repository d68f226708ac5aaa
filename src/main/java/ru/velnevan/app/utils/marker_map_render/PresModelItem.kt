/*
 * Describes one clusterable map marker: an id, a ready-made icon bitmap and a position. The
 * clustering library sees its position as a LatLng and its title and snippet as empty strings.
 */
package ru.velnevan.app.utils.marker_map_render

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class PresModelItem(
    val markerId:Long,
    val marker:Bitmap,
    val coordinates: Coordinates
):ClusterItem {
    override fun getPosition(): LatLng =
        LatLng(coordinates.lat, coordinates.long)

    override fun getTitle(): String =""

    override fun getSnippet(): String =""
}
