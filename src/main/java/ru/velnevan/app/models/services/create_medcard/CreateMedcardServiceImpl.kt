/*
 * Holds the form data for one medcard, posts it through DocApi and emits on
 * onMedcardCreatedSubject after each successful creation. Callers fill createMedcardData, check
 * isReadyForCreate, then call create; reset swaps in a fresh empty form. Server errors with a
 * readable body become CreateMedcardException carrying its message.
 */
package ru.velnevan.app.models.services.create_medcard

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostMedcardRequestBody
import ru.velnevan.app.api.doc.responses.EmptyResponseBody
import ru.velnevan.app.utils.toErrorResponse

class CreateMedcardServiceImpl(
    private val docApi: DocApi
) : CreateMedcardService {
    override val onMedcardCreatedSubject: PublishSubject<Unit> = PublishSubject.create()
    override var createMedcardData: CreateMedcardData = CreateMedcardData()

    override fun reset() {
        // Replaces the object rather than clearing it, so references held earlier keep the old
        // values.
        createMedcardData = CreateMedcardData()
    }

    /**
     * Photo and lastName are optional here; e.g. everything set but an address of only spaces
     * gives false.
     */
    override fun isReadyForCreate(): Boolean = with(createMedcardData) {
        surname.isNotBlank() && name.isNotBlank() && birthday != null &&
            relationship != null && sex != null && address.isNotBlank()
    }

    override fun create(): Completable {
        return docApi.postMedcard(
            PostMedcardRequestBody(
                file = createMedcardData.photo,
                filename = createMedcardData.photo?.name,
                relationshipId = createMedcardData.relationship!!.id,
                sexCode = createMedcardData.sex!!.code,
                surname = createMedcardData.surname,
                name = createMedcardData.name,
                patronymic = createMedcardData.lastName,
                dateOfBirth = createMedcardData.birthday
            )
        ).onErrorResumeNext { error ->
            val errorResponse = error.toErrorResponse()?.data

            if (errorResponse != null) {
                Single.error(CreateMedcardException(errorResponse.error.message))
            } else {
                Single.error<EmptyResponseBody>(error)
            }
        }.flatMapCompletable { response ->
            if (response.success) {
                onMedcardCreatedSubject.onNext(Unit)
                Completable.complete()
            } else {
                Completable.error(Throwable(""))
            }
        }
    }
}
