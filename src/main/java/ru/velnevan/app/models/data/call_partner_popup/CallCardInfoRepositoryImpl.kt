/*
 * Loads a call card through DocApi and unwraps the response so that callers receive either its
 * CallPartner data or an error.
 */
package ru.velnevan.app.models.data.call_partner_popup

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.responses.GetCallCardInfoResponseBody

class CallCardInfoRepositoryImpl(
    private val docApi: DocApi
) : CallCardInfoRepository {

    override fun loadCallCardInfo(callCardId: Long): Single<CallPartner> {
        return docApi.getCallCardInfo(callCardId)
            .flatMap { response: GetCallCardInfoResponseBody ->
                if (response.success) {
                    Single.just(response.data)
                } else {
                    // A response whose success flag is false ends the Single with an error that
                    // carries a fixed message.
                    Single.error(Throwable("Request failed"))
                }
            }
    }
}
