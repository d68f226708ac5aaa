/*
 * Holds one clinic's values already prepared for display: text fields as strings, an optional
 * ready-made marker bitmap, metro entries with parsed colours, and map coordinates.
 */
package ru.velnevan.app.ui.clinic

import android.graphics.Bitmap
import ru.velnevan.app.widgets.metro.MetroPresModel

data class ClinicPresModel(
    val id: Long,
    val name: String,
    val icon: String,
    val markerIcon: Bitmap?,
    val rating: String,
    val isRatingBadgeVisible: Boolean,
    val address: String,
    val metro: List<MetroPresModel>,
    val price: String,
    val doctorsAvailable: Boolean,
    val buttonText: String,
    val latitude: Double,
    val longitude: Double
)
