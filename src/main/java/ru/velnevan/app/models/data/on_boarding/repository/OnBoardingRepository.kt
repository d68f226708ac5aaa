/*
 * Contract for fetching onboarding banners and reading the copy kept from the last cached load.
 */
package ru.velnevan.app.models.data.on_boarding.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.on_boarding.OnBoardingBanner

interface OnBoardingRepository {
    /**
     * With the default true, a successful load replaces the cached banners; false leaves the cache
     * as it was.
     */
    fun loadBanners(retainInCache: Boolean = true): Single<List<OnBoardingBanner>>
    fun getBannersCountInCache(): Int
    fun getBannersFromCache(): List<OnBoardingBanner>
}
