/*
 * Uploads a new medcard photo through DocApi and turns the response's success flag into a
 * Completable outcome. It emits on the subject only when the upload succeeds.
 */
package ru.velnevan.app.models.services.change_medcard_photo

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import java.io.File
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostMedcardRequestBody

class ChangeMedcardPhotoServiceImpl(
    private val docApi: DocApi
) : ChangeMedcardPhotoService {

    override val onMedcardPhotoChangedSubject = PublishSubject.create<Unit>()

    override fun changePhoto(medcardId: Long, newPhoto: File): Completable {
        return docApi
            .postMedcard(
                PostMedcardRequestBody(medcardId, newPhoto, newPhoto.name)
            )
            .flatMapCompletable { response ->
                if (response.success) {
                    onMedcardPhotoChangedSubject.onNext(Unit)
                    Completable.complete()
                } else {
                    // A response with success false becomes an error, so callers see rejection
                    // through onError and the subject stays silent.
                    Completable.error(Throwable("Request failed"))
                }
            }
    }
}
