/*
 * Tracks device location through the fused location provider. startLocation asks for location
 * permissions and, once they are granted, subscribes to periodic high-accuracy updates. Each
 * update is stored in currentLocation and pushed to onLocationChangeSubject until endLocation
 * removes the callback. getLastKnownLocation wraps a single cached-fix lookup in a Single and also
 * refreshes currentLocation, so both paths write the same field.
 */
package ru.velnevan.app.models.services.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.utils.logD

class LocationServiceImpl(
    private val context: Context
) : LocationService, KoinComponent {

    companion object {
        /**
         * Request code passed with the permission request; the result callback acts only when this
         * code comes back.
         */
        private const val PERMISSIONS_REQUEST_CODE_LOCATION = 9999
    }

    /**
     * Holds the latest fix from either updates or the last-known lookup, and stays null until one
     * of them succeeds.
     */
    override var currentLocation: Location? = null
        private set

    private val androidPermissionsService by inject<AndroidPermissionsService>()
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)


    // ПЕРМИССИИ НА ГЕОЛОКАЦИЮ ДОЛЖНЫ БЫТЬ ПРЕДОСТАВЛЕНЫ
    private val locationCallback = object : LocationCallback() {
        // Uses the result's most recent fix; a null fix still clears currentLocation but emits
        // nothing.
        override fun onLocationResult(lr: LocationResult) {
            currentLocation = lr.lastLocation
            logD("New location received: ${lr.lastLocation?.latitude}:${lr.lastLocation?.longitude}")

            lr.lastLocation?.let {
                onLocationChangeSubject.onNext(it)
            }
        }

        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
        }
    }

    /**
     * A PublishSubject does not replay, so a late subscriber misses earlier fixes and must read
     * currentLocation instead.
     */
    override val onLocationChangeSubject: PublishSubject<Location> = PublishSubject.create()

    /**
     * Either fine or coarse permission is enough for the last-known lookup.
     */
    private fun hasRequiredPermissions(): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }


    /** Call this function when service will need */
    @SuppressLint("MissingPermission")
    override fun startLocation() {
        val permissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Updates are requested only from the callback, so nothing is tracked when permission is
        // denied or the request code differs.
        androidPermissionsService.requestPermissions(
            requestCode = PERMISSIONS_REQUEST_CODE_LOCATION,
            onPermissionsResultsCallback = { requestCode, isGranted ->
                if (requestCode == PERMISSIONS_REQUEST_CODE_LOCATION && isGranted) {
                    // Asks for an update every 5000 ms but accepts them as often as every 1000 ms.
                    val locationRequest = LocationRequest.create().apply {
                        interval = 5000
                        fastestInterval = 1000
                        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    }

                    val builder = LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)

                    val client = LocationServices.getSettingsClient(context)
                    client.checkLocationSettings(builder.build())

                    // Updates are delivered on the looper of the thread calling startLocation. On
                    // a thread without a looper this is null, and no updates are requested.
                    val looper = Looper.myLooper()

                    if (looper != null) {
                        fusedLocationClient.requestLocationUpdates(
                            locationRequest,
                            locationCallback,
                            looper
                        )
                    }
                }
            },
            permissions = permissions
        )
    }

    /** Call this function when service will not need */
    override fun endLocation() {
        // Removes the callback registered by startLocation; afterwards, currentLocation keeps its
        // last value.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    @SuppressLint("MissingPermission")
    override fun getLastKnownLocation(): Single<Location> {
        // Without fine or coarse permission, the Single fails at once and the provider is never
        // queried.
        return Single.create { emitter ->
            if (!hasRequiredPermissions()) {
                emitter.tryOnError(Throwable("Get last known location failed"))
                return@create
            }

            // The listener can fire after the subscriber has disposed, so it returns early and
            // emits nothing in that case.
            fusedLocationClient.lastLocation.addOnCompleteListener { task ->
                if (emitter.isDisposed) return@addOnCompleteListener

                // A failed task throws from getResult, so only read it on success
                val lastLocation = if (task.isSuccessful) task.result else null
                // A successful task can still yield null when the provider has no cached fix, and
                // that case is reported as an error too.
                if (task.isSuccessful && lastLocation != null) {
                    logD("Last known location found: ${lastLocation.latitude}:${lastLocation.longitude}")
                    currentLocation = lastLocation

                    emitter.onSuccess(lastLocation)
                } else {
                    // tryOnError does not route the error to the global handler if the emitter was
                    // disposed in the meantime.
                    emitter.tryOnError(Throwable("Get last known location failed"))
                }
            }
        }
    }
}
