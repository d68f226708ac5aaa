/*
 * Implements bank card binding over DocApi: init fetches the redirect URL and check flag into
 * mutable fields, which url and checkBankCard expose until reset clears them. Redirect URLs are
 * matched against backUrlPath, and each match result is pushed to onBankCardAddedSubject.
 */
package ru.velnevan.app.models.services.bind_bank_card

import android.net.Uri
import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi

class BindBankCardServiceImpl(
    private val docApi: DocApi,
    private val backUrlPath: String
) : BindBankCardService {
    /**
     * Null until init succeeds, and url throws while it is null, so init must complete before url
     * is read.
     */
    private var paymentUrl: String? = null
    private var checkCard: Boolean = false

    override fun reset() {
        paymentUrl = null
        checkCard = false
    }

    override fun init(): Completable {
        return docApi.getBankCardsBind().flatMapCompletable { response ->
            if (response.success && response.data != null) {
                paymentUrl = response.data.redirect
                // A missing flag is treated as false.
                checkCard = response.data.checkAddBandCard ?: false
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }

    override val url: String
        get() = paymentUrl!!

    override val checkBankCard: Boolean
        get() = checkCard

    override val onBankCardAddedSubject = PublishSubject.create<Boolean>()!!
    override val onRefreshBankCardListSubject = PublishSubject.create<Unit>()!!

    override fun checkIsBankCardBound(url: String): Boolean {
        return try {
            val isBounded = Uri.parse(url).path == backUrlPath
            onBankCardAddedSubject.onNext(isBounded)
            return isBounded
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A getter, so each read builds a new request Completable.
     */
    override val bankCardsCheckAdd: Completable
        get() = docApi.getBankCardsCheckAdd().flatMapCompletable { response ->
            if (response.success) Completable.complete() else Completable.error(
                Throwable(
                    "Request failed"
                )
            )
        }
}
