package ru.velnevan.app.models.data.analyzes

/**
 * Data class, so two stations with equal fields compare equal and hash alike.
 */
data class MetroStation(
    val name: String? = null,
    val wayTime: String? = null,
    val color: String? = null
)
