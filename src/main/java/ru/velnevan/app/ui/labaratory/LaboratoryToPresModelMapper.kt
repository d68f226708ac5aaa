/*
 * Converts a Laboratory record into a LabPresModel. Missing text becomes empty strings, and
 * stations become metro models with a default colour. When an icon URL exists, a 28 dp circular
 * marker bitmap is loaded.
 */
package ru.velnevan.app.ui.labaratory

import android.content.Context

import com.bumptech.glide.Glide

import ru.velnevan.app.models.data.labaratory.Laboratory
import ru.velnevan.app.models.data.labaratory.MetroStation
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.metro.MetroPresModel

class LaboratoryToPresModelMapper (private val context: Context) {
    fun map(from: Laboratory): LabPresModel = LabPresModel(
        id = from.id,
        name = from.name,
        icon = from.icon ?: "",
        markerIcon = from.icon?.let {
            // submit().get() blocks until Glide finishes, so map must not run on the main thread.
            // Any load failure yields a null marker instead of throwing.
            try {
                Glide.with(context)
                    .asBitmap()
                    .override(28.dp(context))
                    .circleCrop()
                    .load(it).submit().get()
            } catch (e: Exception) {
                null
            }
        },
        address = from.address ?: "",
        metro = from.metro?.map { station: MetroStation ->
            val stationName = station.name ?: ""
            // A station with no wayTime gets an empty string.
            val wayTime = station.wayTime ?: ""
            // A station with no colour falls back to the fixed dark grey hex value.
            val color = parseColor(station.color ?: "#3C3C3C")
            MetroPresModel(stationName, color, wayTime)
        } ?: emptyList(),
        workingTime = from.workingTime ?: "",
        latitude = from.latitude,
        longitude = from.longitude
    )
}
