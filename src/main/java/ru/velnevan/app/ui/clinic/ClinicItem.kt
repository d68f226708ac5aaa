/*
 * Wraps a clinic as a map cluster item. It carries the marker bitmap, computes its position once
 * from the clinic's latitude and longitude, and returns empty title and snippet.
 */
package ru.velnevan.app.ui.clinic

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

data class ClinicItem(
    val clinicId: Long,
    val marker: Bitmap,
    val clinic: ClinicPresModel,
) : ClusterItem {

    private val position: LatLng = LatLng(
        clinic.latitude,
        clinic.longitude
    )

    override fun getPosition(): LatLng = position

    override fun getTitle(): String = ""

    override fun getSnippet(): String = ""
}
