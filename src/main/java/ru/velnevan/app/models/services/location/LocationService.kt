/*
 * Contract for tracking device location as a stream and as a one-shot lookup, plus the latest fix.
 */
package ru.velnevan.app.models.services.location

import android.location.Location
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

interface LocationService {
    val currentLocation: Location?
    fun startLocation()
    fun endLocation()
    val onLocationChangeSubject: PublishSubject<Location>
    fun getLastKnownLocation(): Single<Location>
}
