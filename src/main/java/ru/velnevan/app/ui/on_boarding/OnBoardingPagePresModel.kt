/*
 * Holds one on-boarding page's display data, which the mapper fills from a banner.
 */
package ru.velnevan.app.ui.on_boarding

data class OnBoardingPagePresModel(
    val id: Long,
    val photo: String,
    val title: String,
    val description: String
)
