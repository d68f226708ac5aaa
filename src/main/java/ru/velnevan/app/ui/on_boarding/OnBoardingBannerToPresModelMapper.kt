/*
 * Turns an on-boarding banner into the page model the screen shows, renaming image to photo and
 * subtitle to description.
 */
package ru.velnevan.app.ui.on_boarding

import ru.velnevan.app.models.data.on_boarding.OnBoardingBanner

class OnBoardingBannerToPresModelMapper {

    fun map(from: OnBoardingBanner): OnBoardingPagePresModel {
        return OnBoardingPagePresModel(
            id = from.id,
            photo = from.image,
            title = from.title,
            description = from.subtitle
        )
    }

}
