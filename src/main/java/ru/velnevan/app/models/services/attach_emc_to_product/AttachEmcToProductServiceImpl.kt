/*
 * Sends the EMC id list for the given order id through DocApi and reduces the response to a
 * Completable. The stream completes when the response's success flag is true and errors otherwise,
 * so callers see only completion or failure.
 */
package ru.velnevan.app.models.services.attach_emc_to_product

import io.reactivex.Completable

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostShopProductIdEmcRequestBody

class AttachEmcToProductServiceImpl(private val docApi: DocApi) : AttachEmcToProductService {

    override fun addedMedcardsForProduct(orderId: Long, emcIdList: List<Long>): Completable =
        docApi.postShopProductIdEmc(orderId, body = PostShopProductIdEmcRequestBody(emcIdList))
            .flatMapCompletable { response ->
                if (response.success) {
                    Completable.complete()
                } else {
                    // A false success flag becomes a generic error that carries no server details.
                    Completable.error(Throwable("Request failed"))
                }
            }
}
