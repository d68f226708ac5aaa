/*
 * Loads onboarding banners through DocApi and optionally keeps the last successful result in
 * memory. loadBanners fills mCachedBanners, and the two cache getters read it without any request.
 */
package ru.velnevan.app.models.data.on_boarding.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.on_boarding.OnBoardingBanner

class OnBoardingRepositoryImpl(
    private val docApi: DocApi,
) : OnBoardingRepository {

    /**
     * Stays empty until a load with retainInCache succeeds; failed or non-retained loads leave it
     * unchanged.
     */
    private val mCachedBanners: MutableList<OnBoardingBanner> = mutableListOf()

    override fun loadBanners(retainInCache: Boolean): Single<List<OnBoardingBanner>> {
        return docApi.getOnBoarding()
            .flatMap {
                // A response with success false becomes an error of the Single, so the cache step
                // below never runs.
                if (it.success) {
                    Single.just(it.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
            .flatMap {
                // Clear then addAll replaces rather than appends, so repeated loads never
                // duplicate banners.
                if (retainInCache) {
                    mCachedBanners.clear()
                    mCachedBanners.addAll(it)
                }
                Single.just(it)
            }
    }

    override fun getBannersCountInCache(): Int = mCachedBanners.size

    /**
     * Returns a new list, so a later clear or refill of the cache does not change what callers
     * already hold.
     */
    override fun getBannersFromCache(): List<OnBoardingBanner> = listOf(*mCachedBanners.toTypedArray())
}
