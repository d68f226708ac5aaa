/*
 * Fetches the ESIA auth response through DocApi and stores its esiaUrl in endpoint before
 * completing.
 */
package ru.velnevan.app.models.services.esia

import io.reactivex.Completable
import ru.velnevan.app.api.doc.DocApi

internal class EsiaEndpointManagerImpl(private val docApi: DocApi) : EsiaEndpointManager {

    /**
     * Reading before the first successful loadEndpoint throws.
     */
    override lateinit var endpoint: String

    override fun loadEndpoint(): Completable = docApi.getEsiaAuth()
        .flatMapCompletable {
            // A response with success false or null data becomes an error and leaves endpoint as
            // it was.
            if (it.success && it.data != null) {
                endpoint = it.data.esiaUrl
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
}
