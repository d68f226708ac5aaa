/*
 * Reactive access to the list of timezones and the user's current one, plus a stream that emits
 * each change of the current timezone.
 */
package ru.velnevan.app.models.data.timezone_region

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

interface TimezoneRepository {

    fun getOnTimezoneChanged(): PublishSubject<Timezone>

    fun getAll(): Single<List<Timezone>>

    fun getCurrentTimezone(): Single<Timezone>

    fun clearCache()

    fun setCurrentTimezone(id: Long): Completable
}
