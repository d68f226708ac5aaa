/*
 * Lab fields prepared for display.
 */
package ru.velnevan.app.ui.labaratory

import android.graphics.Bitmap

import ru.velnevan.app.widgets.metro.MetroPresModel

data class LabPresModel(
    val id: Long,
    val name: String,
    val icon: String,
    val markerIcon: Bitmap?,
    val address: String,
    val metro: List<MetroPresModel>,
    val workingTime: String,
    val latitude: Double,
    val longitude: Double
)
