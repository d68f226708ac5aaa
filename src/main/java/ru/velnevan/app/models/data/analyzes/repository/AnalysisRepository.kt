/*
 * Declares the analyses data operations: groups, analyses, details, laboratories, orders, basket
 * edits, pricing and payment, all returned as RxJava Singles. It also declares a subject that
 * carries basket changes and two synchronous lookups over laboratories that are already loaded.
 */
package ru.velnevan.app.models.data.analyzes.repository

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.analyzes.Analysis
import ru.velnevan.app.models.data.analyzes.AnalysisDetails
import ru.velnevan.app.models.data.analyzes.AnalysisGroup
import ru.velnevan.app.models.data.analyzes.AnalyzesBasket
import ru.velnevan.app.models.data.analyzes.AnalyzesOrder
import ru.velnevan.app.models.data.analyzes.BasketCalculate
import ru.velnevan.app.models.data.analyzes.Laboratory
import ru.velnevan.app.models.data.clinic.MapViewPort

interface AnalysisRepository {

    fun getOnAnalysisBasketSubject(): PublishSubject<AnalyzesBasket>

    fun getAnalyzesOrderId(id: Long): Single<AnalyzesOrder>

    fun getAnalyzesGroups(): Single<List<AnalysisGroup>>

    fun getAnalyzes(groupId: Long): Single<List<Analysis>>

    /**
     * The viewport defaults to null, and AnalysisRepositoryImpl then sends all four map bounds as
     * null.
     */
    fun getAnalyzesLaboratoriesMap(mapViewPort: MapViewPort? = null): Single<List<Laboratory>>

    /**
     * Synchronous, so it can only answer from laboratories kept by an earlier successful
     * getAnalyzesLaboratoriesMap.
     */
    fun getLaboratory(laboratoryId: Long): Laboratory?

    fun getLaboratoriesFromCache(): List<Laboratory>?

    fun postAnalyzesBasketCalculate(id: Long): Single<BasketCalculate>

    fun postAnalyzesPayment(id: Long): Single<AnalyzesOrder>

    fun postAnalyzesPaymentConfirm(id: Long): Single<AnalyzesOrder>

    fun getAnalysisDetails(id: Long): Single<AnalysisDetails>

    /**
     * With subscribe left true, the basket that is returned is also pushed to the subject from
     * getOnAnalysisBasketSubject.
     */
    fun postAnalysisBasket(id: Long, subscribe: Boolean = true): Single<AnalyzesBasket>

    fun deleteAnalysisBasket(id: Long, subscribe: Boolean = true): Single<AnalyzesBasket>

    fun getAnalyzesBasket(): Single<AnalyzesBasket>

    fun getAnalyzesBasketShort(): Single<AnalyzesBasket>

}
