/*
 * Fetches clinics through DocApi and keeps the last successful list, so id lookups and cache reads
 * need no request. getClinic finds nothing until a getClinics result has been emitted, and each
 * success replaces the cache entirely.
 */
package ru.velnevan.app.models.data.clinic.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostClinicsRequestBody
import ru.velnevan.app.api.doc.responses.PostClinicsResponseBody
import ru.velnevan.app.models.data.clinic.Clinic
import ru.velnevan.app.models.data.clinic.MapViewPort

class ClinicRepositoryImpl constructor(private val docApi: DocApi) :
    ClinicRepository {

    /**
     * Each successful fetch replaces this list rather than merging into it, and a failed fetch
     * leaves it unchanged.
     */
    private val cachedClinics = mutableListOf<Clinic>()

    override fun getClinics(mapViewPort: MapViewPort?, specializationId: Long?): Single<List<Clinic>> {
        val topLeftLatitude = mapViewPort?.topLeftCorner?.lat
        val topLeftLongitude = mapViewPort?.topLeftCorner?.lng
        val bottomRightLatitude = mapViewPort?.bottomRightCorner?.lat
        val bottomRightLongitude = mapViewPort?.bottomRightCorner?.lng

        // With no viewport all four corner values are null, so only the specialization filters the
        // request.
        val postClinicsRequestBody = PostClinicsRequestBody(specializationId, topLeftLongitude, topLeftLatitude, bottomRightLongitude, bottomRightLatitude)

        return docApi.postClinics(postClinicsRequestBody)
            .flatMap {
                // A false success flag or null data becomes an error, so the caching step below is
                // skipped.
                if (it.success && it.data != null)
                    Single.just(it.data)
                else
                    Single.error(Throwable("Request failed"))
            }
            .flatMap {
                cachedClinics.clear()
                cachedClinics.addAll(it)
                Single.just(it)
            }
    }

    override fun getClinic(clinicId: Long): Clinic? {
        return cachedClinics.firstOrNull { it.id == clinicId }
    }

    fun getClinicsFromCache(): List<Clinic> {
        return cachedClinics.toList()
    }
}
