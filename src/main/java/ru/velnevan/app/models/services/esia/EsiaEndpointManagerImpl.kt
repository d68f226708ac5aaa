package ru.velnevan.app.models.services.esia

import io.reactivex.Completable

internal class EsiaEndpointManagerImpl : EsiaEndpointManager {

    /**
     * Reading before any assignment throws, and loadEndpoint does not set it.
     */
    override lateinit var endpoint: String

    override fun loadEndpoint(): Completable {
        // Completes at once and does no work.
        return Completable.complete()
    }
}
