/*
 * Checks and activates promo codes through DocApi. check reports whether the server accepted the
 * code, while apply may store registration details, then clears the partner cache and emits on the
 * subject. These side effects run inside flatMapCompletable, so they repeat on every subscription.
 */
package ru.velnevan.app.models.services.activate_code

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import kotlin.Unit
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostPromoCodeActivateRequestBody
import ru.velnevan.app.api.doc.requests.PostPromoCodeCheckRequestBody
import ru.velnevan.app.models.data.partner.repository.PartnerRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.esia.EsiaEndpointManager
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.registration_flow.RegistrationFlow
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator

class ActivateCodeServiceImpl(
    private val docApi: DocApi,
    private val registrationFlowNavigator: RegistrationFlowNavigator,
    private val flavorsProvider: FlavorsProvider,
    private val userAuthorizationService: UserAuthorizationService,
    private val esiaEndpointManager: EsiaEndpointManager,
    private val partnerRepository: PartnerRepository
) : ActivateCodeService {
    override val onCodeActivateSubject = PublishSubject.create<Unit>()

    /**
     * Success false gives false, not an error; request failures still arrive as errors.
     */
    override fun check(code: String): Single<Boolean> =
        docApi.postPromoCodeCheck(
            PostPromoCodeCheckRequestBody(code)
        ).flatMap { response ->
            if (response.success) {
                Single.just(true)
            } else {
                Single.just(false)
            }
        }

    override fun apply(code: String): Completable =
        docApi.postPromoCodeActivate(
            PostPromoCodeActivateRequestBody(code)
        ).flatMapCompletable { response ->
            if (response.success && response.data != null) {
                // Only an unauthorized user gets registration details stored; an authorized user
                // goes straight to clearing the cache.
                if (!userAuthorizationService.isAuthorized()) {
                    // For the OMS flavor the user is marked registered, and no flow or endpoint is
                    // set.
                    if (flavorsProvider.getFlavor() == Flavor.OMS) {
                        userAuthorizationService.saveUserRegistered()
                    } else {
                        if (response.data.alreadyRegister) {
                            userAuthorizationService.saveUserRegistered()
                        }
                        registrationFlowNavigator.flow = response.data.flow

                        // Only the two franchise ESIA flows set the endpoint, and they expect
                        // esiaUrl to be present; a null there throws inside the lambda, so the
                        // Completable ends with an error after the flow was already stored.
                        if (response.data.flow == RegistrationFlow.FRANCHISE_ESIA ||
                            response.data.flow == RegistrationFlow.FRANCHISE_ESIA_PHONE
                        ) {
                            esiaEndpointManager.endpoint = response.data.esiaUrl!!
                        }
                    }
                }

                partnerRepository.clearLocalCache()

                onCodeActivateSubject.onNext(Unit)

                Completable.complete()
            } else {
                // A false success flag and missing data both fail with the same generic error.
                Completable.error(Throwable("Request failed"))
            }
        }
}
