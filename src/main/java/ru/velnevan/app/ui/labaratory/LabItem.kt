/*
 * Wraps a lab and its marker bitmap as a map cluster item placed at the lab's coordinates.
 */
package ru.velnevan.app.ui.labaratory

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

data class LabItem(
    val labId: Long,
    val marker: Bitmap,
    val lab: LabPresModel
): ClusterItem {

    /**
     * Computed once at construction, so getPosition returns the same LatLng every call.
     */
    private val position: LatLng = LatLng(lab.latitude, lab.longitude)
    override fun getPosition(): LatLng = position

    override fun getTitle(): String = ""

    override fun getSnippet(): String = ""
}
