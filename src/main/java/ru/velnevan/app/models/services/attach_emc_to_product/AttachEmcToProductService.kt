/*
 * Declares one asynchronous operation that sends a list of EMC ids for an order id.
 */
package ru.velnevan.app.models.services.attach_emc_to_product

import io.reactivex.Completable

interface AttachEmcToProductService {

    fun addedMedcardsForProduct(orderId: Long, emcIdList: List<Long>): Completable
}
