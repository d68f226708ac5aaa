/*
 * Contract for fetching a telecheckup step's laboratories asynchronously and looking one up by id
 * synchronously.
 */
package ru.velnevan.app.models.data.labaratory.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.labaratory.Laboratory

interface LaboratoryRepository {
    fun getLaboratoriesForTelecheckup(stepId: Long): Single<List<Laboratory>>
    fun getLaboratory(labId: Long): Laboratory?
}
