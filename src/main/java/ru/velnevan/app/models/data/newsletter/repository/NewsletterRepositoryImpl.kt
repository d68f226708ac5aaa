/*
 * Reads and writes the advertising newsletter agreement through DocApi, converting each response
 * into an RxJava Single or Completable.
 */
package ru.velnevan.app.models.data.newsletter.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostAgreementsAdvertisingRequestBody
import ru.velnevan.app.models.data.newsletter.Newsletter

/**
 * Implementation of [NewsletterRepository]
 */
class NewsletterRepositoryImpl(private val docApi: DocApi) : NewsletterRepository {

    override fun loadNewsletter(): Single<Newsletter> = docApi
        .getAgreementsAdvertising()
        .flatMap {
            // A false success flag and null data both become the same generic error.
            if (it.success && it.data != null) Single.just(it.data)
            else Single.error(Throwable("Request failed"))
        }

    override fun setNewsletter(value: Boolean): Completable = docApi
        .postAgreementsAdvertising(PostAgreementsAdvertisingRequestBody(value))
        .flatMapCompletable {
            // Only the success flag is checked here, and any data in the response is ignored.
            if (it.success) Completable.complete() else Completable.error(Throwable("Request failed"))
        }
}
