/*
 * Holds a chosen region, reports whether one is set, and posts it as a Completable.
 */
package ru.velnevan.app.models.services.select_region

import io.reactivex.Completable

import ru.velnevan.app.models.data.regions.Region

interface SelectRegionService {
    var selectedRegion: Region?

    fun reset()

    fun isReadyForSend(): Boolean

    fun sendRegion(): Completable
}
