/*
 * Loads an endpoint asynchronously and exposes it as a settable string.
 */
package ru.velnevan.app.models.services.esia

import io.reactivex.Completable

interface EsiaEndpointManager {

    fun loadEndpoint(): Completable

    var endpoint: String
}
