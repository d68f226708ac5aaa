/*
 * Plain holder for one onboarding banner's id, image, title and subtitle.
 */
package ru.velnevan.app.models.data.on_boarding

class OnBoardingBanner(
    val id: Long,
    val image: String,
    val title: String,
    val subtitle: String
)
