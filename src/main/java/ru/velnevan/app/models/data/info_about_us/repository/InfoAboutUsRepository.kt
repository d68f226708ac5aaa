/*
 * Declares two asynchronous lookups: the about-us content itself and a flag saying whether it is
 * available.
 */
package ru.velnevan.app.models.data.info_about_us.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.info_about_us.AvailableInfoAboutUs
import ru.velnevan.app.models.data.info_about_us.InfoAboutUs

interface InfoAboutUsRepository {

    fun getInfoAboutUs(): Single<InfoAboutUs>

    fun getAvailableAboutUs(): Single<AvailableInfoAboutUs>
}
