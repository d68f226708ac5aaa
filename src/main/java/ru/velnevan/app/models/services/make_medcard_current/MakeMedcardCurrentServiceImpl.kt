package ru.velnevan.app.models.services.make_medcard_current

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostMedcardCurrentRequestBody

class MakeMedcardCurrentServiceImpl(
    private val docApi: DocApi,
) : MakeMedcardCurrentService {
    override val currentMedcardChangedSubject: PublishSubject<Unit> =
        PublishSubject.create()

    override fun changeCurrentMedcard(id: Long): Completable =
        docApi.postMedcardCurrent(PostMedcardCurrentRequestBody(id))
            .flatMapCompletable {
                // Subscribers are notified before the Completable completes. A false success flag
                // becomes an error, with no emission.
                if (it.success) {
                    currentMedcardChangedSubject.onNext(Unit)
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
}
