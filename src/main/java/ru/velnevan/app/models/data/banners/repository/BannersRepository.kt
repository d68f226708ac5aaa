/*
 * Declares loading the banner list as one RxJava Single.
 */
package ru.velnevan.app.models.data.banners.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.banners.Banner

interface BannersRepository {
    fun loadBanners(): Single<List<Banner>>
}
