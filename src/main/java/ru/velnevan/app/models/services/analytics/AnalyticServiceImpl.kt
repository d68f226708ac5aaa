/*
 * Keeps the last profile and product handed to it in memory and returns them on request; clear
 * resets only the product, so the profile stays until setProfile replaces it.
 */
package ru.velnevan.app.models.services.analytics

import ru.velnevan.app.analytics.analytics_service.Profile

class AnalyticServiceImpl : AnalyticService {

    private var product: AnalyticalProduct? = null
    private var profile: Profile? = null

    override fun setProduct(data: AnalyticalProduct) {
        product = data
    }

    override fun setProfile(data: Profile) {
        profile = data
    }

    override fun loadedProduct(): AnalyticalProduct? {
        return product
    }

    override fun loadedProfile(): Profile? {
        return profile
    }

    override fun clear() {
        product = null
    }
}
