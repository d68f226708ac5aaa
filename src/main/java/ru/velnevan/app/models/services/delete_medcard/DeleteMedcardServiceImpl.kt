/*
 * Deletes a medcard through the API. When the response reports success, it asks the Koin-injected
 * repository to drop the medcard from its cache, then announces the id on a shared subject before
 * completing. A failed response becomes an error and touches neither the cache nor the subject.
 */
package ru.velnevan.app.models.services.delete_medcard

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository

class DeleteMedcardServiceImpl(private val docApi: DocApi) : DeleteMedcardService, KoinComponent{

    private val onMedcardDeleted = PublishSubject.create<Long>()
    private val medcardsRepository: MedcardsRepository by inject()

    override fun getOnMedcardDeleted(): PublishSubject<Long> = onMedcardDeleted

    override fun deleteMedcard(id: Long): Completable {
        return docApi.deleteMedcardId(id).flatMapCompletable {
            if (it.success) {
                // Runs before onNext, so the cache removal has already been requested when
                // listeners receive the id.
                medcardsRepository.deleteEmcFromCacheIfExists(id)
                onMedcardDeleted.onNext(id)
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }
}
