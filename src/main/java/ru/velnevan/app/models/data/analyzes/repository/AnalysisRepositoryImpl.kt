/*
 * Implements AnalysisRepository over DocApi. Each method sends one request and, inside flatMap,
 * turns the response wrapper into its data or a generic error. The instance holds two pieces of
 * state. The first is the laboratory list from the map request, which getLaboratory and
 * getLaboratoriesFromCache read synchronously, so they only return results after a map load has
 * succeeded. The second is a PublishSubject on which adding or removing a basket item can publish
 * the returned basket.
 */
package ru.velnevan.app.models.data.analyzes.repository

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.AnalyzeRequestBody
import ru.velnevan.app.api.doc.requests.PostAnalyzesBasketCalculateRequestBody
import ru.velnevan.app.api.doc.requests.PostAnalyzesPaymentConfirmDataRequestBody
import ru.velnevan.app.api.doc.requests.PostAnalyzesPaymentRequestBody
import ru.velnevan.app.models.data.analyzes.Analysis
import ru.velnevan.app.models.data.analyzes.AnalysisDetails
import ru.velnevan.app.models.data.analyzes.AnalysisGroup
import ru.velnevan.app.models.data.analyzes.AnalyzesBasket
import ru.velnevan.app.models.data.analyzes.AnalyzesOrder
import ru.velnevan.app.models.data.analyzes.BasketCalculate
import ru.velnevan.app.models.data.analyzes.Laboratory
import ru.velnevan.app.models.data.clinic.MapViewPort

/**
 * The subject and the laboratory cache belong to the instance, so callers that must share them
 * need the same instance.
 */
class AnalysisRepositoryImpl(
    private val docApi: DocApi
) : AnalysisRepository {

    /**
     * Hot stream of basket states. Only postAnalysisBasket and deleteAnalysisBasket feed it, on
     * success with subscribe true. getAnalyzesBasket and getAnalyzesBasketShort never do.
     */
    private val onAnalysisBasketSubject = PublishSubject.create<AnalyzesBasket>()

    /**
     * Empty until the first successful map load, then replaced as a whole by each later successful
     * load.
     */
    private val cachedLaboratories = arrayListOf<Laboratory>()

    /**
     * The subject itself is returned, so a holder can also call onNext on it as well as observe
     * it.
     */
    override fun getOnAnalysisBasketSubject(): PublishSubject<AnalyzesBasket> {
        return onAnalysisBasketSubject
    }

    /**
     * Each request method below unwraps the DocApi response this way: success with non-null data
     * yields the data.
     */
    override fun getAnalyzesOrderId(id: Long): Single<AnalyzesOrder> {
        return docApi.getAnalyzesOrderId(id)
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        // Success false and null data both become this same generic error, so the
                        // server's reason is not passed on. Transport errors from docApi skip the
                        // flatMap and reach the caller unchanged.
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    override fun getAnalyzesGroups(): Single<List<AnalysisGroup>> {
        return docApi.getAnalyzesGroups()
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    override fun getAnalyzes(groupId: Long): Single<List<Analysis>> {
        return docApi.getAnalyzes(groupId)
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    override fun getAnalyzesLaboratoriesMap(mapViewPort: MapViewPort?): Single<List<Laboratory>> {
        val leftLng = mapViewPort?.topLeftCorner?.lng
        val topLat = mapViewPort?.topLeftCorner?.lat
        val rightLng = mapViewPort?.bottomRightCorner?.lng
        val bottomLat = mapViewPort?.bottomRightCorner?.lat
        // Arguments go south, east, north, west. For example, a top-left corner of (lat 55.8, lng
        // 37.5) and a bottom-right corner of (55.7, 37.7) produce the call (55.7, 37.7, 55.8,
        // 37.5). A missing viewport or corner sends nulls.
        return docApi.getAnalyzesLaboratoriesMap(bottomLat, rightLng, topLat, leftLng)
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
            .flatMap { laboratories ->
                cachedLaboratories.clear()
                // This runs only after the unwrap succeeds, so a failed request keeps the previous
                // laboratories. A successful empty list empties the cache, and
                // getLaboratoriesFromCache then returns null.
                cachedLaboratories.addAll(laboratories)
                return@flatMap Single.just(laboratories)
            }
    }

    /**
     * Linear search of the cache in which the first matching id wins. It returns null if nothing
     * matches or no map load has succeeded yet.
     */
    override fun getLaboratory(laboratoryId: Long): Laboratory? {
        return cachedLaboratories.find { it.id == laboratoryId }
    }

    /**
     * toList hands out a copy, so callers cannot change the cache. An empty cache gives null
     * rather than an empty list.
     */
    override fun getLaboratoriesFromCache(): List<Laboratory>? =
        if (cachedLaboratories.isEmpty()) null else cachedLaboratories.toList()

    override fun postAnalyzesBasketCalculate(id: Long): Single<BasketCalculate> {
        return docApi.postAnalyzesBasketCalculate(PostAnalyzesBasketCalculateRequestBody(id))
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    override fun postAnalyzesPayment(id: Long): Single<AnalyzesOrder> {
        return docApi.postAnalyzesPayment(PostAnalyzesPaymentRequestBody(id))
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    override fun postAnalyzesPaymentConfirm(id: Long): Single<AnalyzesOrder> {
        // The interface's confirm call maps to DocApi's postAnalyzesPaymentConfirmData, with the
        // id wrapped in its request body.
        return docApi.postAnalyzesPaymentConfirmData(PostAnalyzesPaymentConfirmDataRequestBody(id))
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    override fun getAnalysisDetails(id: Long): Single<AnalysisDetails> {
        // Details come from DocApi's getAnalyzesId endpoint.
        return docApi.getAnalyzesId(id)
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    override fun postAnalysisBasket(id: Long, subscribe: Boolean): Single<AnalyzesBasket> {
        return docApi.postAnalyzesBasket(AnalyzeRequestBody(id))
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        // onNext runs before the Single delivers, so subject observers see the new
                        // basket before this caller does. PublishSubject does not replay, so only
                        // observers already subscribed receive it. Passing subscribe=false updates
                        // the server without notifying them.
                        if (subscribe) onAnalysisBasketSubject.onNext(response.data)
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    override fun deleteAnalysisBasket(id: Long, subscribe: Boolean): Single<AnalyzesBasket> {
        return docApi.deleteAnalyzesBasket(AnalyzeRequestBody(id))
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        // Removal follows the same rule as adding: the basket the server returns
                        // after the delete is what observers receive.
                        if (subscribe) onAnalysisBasketSubject.onNext(response.data)
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

    /**
     * Reading the basket never publishes to the subject, so observers are not refreshed by this
     * call.
     */
    override fun getAnalyzesBasket(): Single<AnalyzesBasket> {
        return docApi.getAnalyzesBasket()
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }


    /**
     * Same unwrap as getAnalyzesBasket, but from the short endpoint, and it also does not publish.
     */
    override fun getAnalyzesBasketShort(): Single<AnalyzesBasket> {
        return docApi.getAnalyzesBasketShort()
            .flatMap { response ->
                return@flatMap when {
                    response.success && response.data != null -> {
                        Single.just(response.data)
                    }
                    else -> {
                        Single.error(Throwable("Request failed"))
                    }
                }
            }
    }

}
