/*
 * Sends the add or remove favourite request for a doctor. Only when the server reports success
 * does it publish the doctor id and new status on the shared subject, so other screens can follow.
 */
package ru.velnevan.app.models.services.doctors

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostFavoriteDoctorAddRequestBody
import ru.velnevan.app.api.doc.requests.PostFavoriteDoctorDelRequestBody
import ru.velnevan.app.api.doc.responses.EmptyResponseBody

class LikeDoctorServiceImpl(
    private val docApi: DocApi
) : LikeDoctorService {
    /**
     * A PublishSubject, so subscribers only see changes made after they subscribe; nothing is
     * replayed.
     */
    override val onDoctorLikeStatusChangedSubject: PublishSubject<Pair<Long, Boolean>> = PublishSubject.create()


    override fun setLikeStatus(doctorId: Long, like: Boolean): Single<Boolean> {
        // Network errors from the API pass straight through unchanged; only a response with
        // success false becomes the "Request failed" error.
        return getLikeMethod(doctorId, like).flatMap {
            if (it.success) {
                // For example, a successful add for doctor 42 emits (42, true) before the Single
                // yields true.
                onDoctorLikeStatusChangedSubject.onNext(Pair(doctorId, like))
                Single.just(like)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }

    private fun getLikeMethod(doctorId: Long, like: Boolean): Single<EmptyResponseBody> {
        return if (like) {
            docApi.postFavoriteDoctorAdd(
                body = PostFavoriteDoctorAddRequestBody(
                    doctorId = doctorId
                )
            )
        } else {
            docApi.postFavoriteDoctorDel(
                body = PostFavoriteDoctorDelRequestBody(
                    doctorId = doctorId
                )
            )
        }
    }
}
