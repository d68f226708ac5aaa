/*
 * Loads banners through DocApi and unwraps the response envelope, passing on its data list or an
 * error.
 */
package ru.velnevan.app.models.data.banners.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.banners.Banner

class BannersRepositoryImpl(
    private val docApi: DocApi
) : BannersRepository {
    override fun loadBanners(): Single<List<Banner>> {
        return docApi.getBanners()
            .flatMap { response ->
                if (response.success) {
                    Single.just(response.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }
}
