/*
 * Rejects a call by joining the telemed room and then posting bye to that room's user address.
 */
package ru.velnevan.app.models.services.incoming_call

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostTelemedJoinRequestBody

class RejectIncomingCallServiceImpl(
    private val docApi: DocApi
) : RejectIncomingCallService {

    /**
     * Any failure, including an unsuccessful join, is swallowed by onErrorComplete, so the result
     * always completes.
     */
    override fun reject(consultationId: Long): Completable =
        docApi.postTelemedJoin(PostTelemedJoinRequestBody(consultationId))
            .flatMap {
                // The address joins wssPostUrl, roomId and userId with slashes, so base, 5 and 7
                // give base/5/7.
                if (it.success && it.data != null) {
                    docApi.postTelemedBye("${it.data.wssPostUrl}/${it.data.roomId}/${it.data.userId}")
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
            .ignoreElement()
            .onErrorComplete()
}
