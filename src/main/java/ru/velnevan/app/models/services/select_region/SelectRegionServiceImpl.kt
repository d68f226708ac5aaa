/*
 * Keeps the user's chosen region in memory and posts it through DocApi. sendRegion needs a region
 * to be set, which isReadyForSend reports. A successful response stores its flow on
 * RegistrationFlowNavigator, and login state decides whether shop availability is loaded too.
 */
package ru.velnevan.app.models.services.select_region

import io.reactivex.Completable

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostRegionRequestBody
import ru.velnevan.app.models.data.regions.Region
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.registration_flow.RegistrationFlow
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator

class SelectRegionServiceImpl(
    private val docApi: DocApi,
    private val registrationFlowNavigator: RegistrationFlowNavigator,
    private val flavorsProvider: FlavorsProvider,
    private val userAuthorizationService: UserAuthorizationService,
    private val shopRepository: ShopRepository
) : SelectRegionService {
    override var selectedRegion: Region? = null

    override fun reset() {
        selectedRegion = null
    }

    override fun isReadyForSend(): Boolean {
        return selectedRegion != null
    }

    override fun sendRegion(): Completable {
        // selectedRegion!! throws NullPointerException when no region is set, before any request
        // is built.
        return docApi.postRegion(PostRegionRequestBody(selectedRegion!!.id))
            .flatMapCompletable {
                // Both success and non-null data are required; otherwise the result is an error
                // Completable with the message "Request failed".
                if (it.success && it.data != null) {
                    registrationFlowNavigator.flow = it.data.flow
                    // saveUserRegistered runs only for flow OMS_ESIA together with flavor OMS;
                    // other combinations just store the flow.
                    if (registrationFlowNavigator.flow == RegistrationFlow.OMS_ESIA && flavorsProvider.getFlavor() == Flavor.OMS) {
                        userAuthorizationService.saveUserRegistered()
                    }
                    // For an authorized user the send waits on loadIsShopAvailable, so a failure
                    // there fails the whole send; otherwise it completes at once.
                    return@flatMapCompletable if (userAuthorizationService.isAuthorized()) shopRepository.loadIsShopAvailable() else Completable.complete()
                } else return@flatMapCompletable Completable.error(Throwable("Request failed"))
            }
    }
}
