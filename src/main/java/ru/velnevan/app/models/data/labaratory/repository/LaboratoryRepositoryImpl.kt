package ru.velnevan.app.models.data.labaratory.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.labaratory.Laboratory

class LaboratoryRepositoryImpl(private val docApi: DocApi) : LaboratoryRepository {

    /**
     * Holds only the list from the latest successful fetch. A failed fetch leaves it unchanged. The
     * fetch replaces it whole, on its own thread, while the screens read it.
     */
    @Volatile
    private var cachedLaboratories: List<Laboratory> = emptyList()

    override fun getLaboratoriesForTelecheckup(stepId: Long): Single<List<Laboratory>> {
        return docApi.postTelecheckupsStepsResearchLaboratoryList(stepId)
            .flatMap { response ->
                if (response.success && response.data != null) {
                    // Replaces rather than merges, so labs from an earlier step are no longer
                    // found by id.
                    cachedLaboratories = response.data
                    Single.just(response.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun getLaboratory(labId: Long): Laboratory? {
        // Null until getLaboratoriesForTelecheckup has succeeded at least once.
        return cachedLaboratories.firstOrNull { it.id == labId }
    }
}
