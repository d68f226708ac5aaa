/*
 * Turns an incoming Android Intent into in-app navigation. The link comes from the intent's data
 * or from a "deepLink" extra, and its host selects one resolver method. Each resolver reads
 * numeric query parameters and stops without a side effect when a required one is missing or not
 * numeric. Many routes first show a medcard selection popup, and its onMedcardChanged callback
 * opens the target screen. Routes that need a signed-in user first show an authorization
 * suggestion, keep the follow-up in onAuthorizationCompleteAction and run it on the next
 * authorization event. Every Rx subscription goes into compositeDisposable, and duty consultations
 * end by adding a slot to the basket and opening payment or confirmation.
 */
package ru.velnevan.app.models.services.deeplinks

import android.content.Intent
import android.net.Uri
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.HttpException
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.relationships.RelationshipType
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.ui.all_specializations.AllSpecializationsScreen
import ru.velnevan.app.ui.ambulance_call.AmbulanceCallPopup
import ru.velnevan.app.ui.authorization_suggest.AuthorizationSuggestWrapperFragment
import ru.velnevan.app.ui.call_popup.CallPopup
import ru.velnevan.app.ui.clinic.ClinicsScreen
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctor.DoctorScreenData
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.ui.groups_analyzes.GroupsAnalyzesScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.shop.ShopMainFragment
import ru.velnevan.app.ui.main.shop.productcard.ProductCardScreen
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.ui.select_medcard.SelectMedcardPopup
import ru.velnevan.app.ui.select_medcard.single_medcard_adult.SelectAdultMedcardPopup
import ru.velnevan.app.ui.specialization.SpecializationScreen
import ru.velnevan.app.ui.specialization_details.SpecializationDetailsScreen
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.logD
import ru.velnevan.app.utils.toErrorResponse

/**
 * Collaborators come through the constructor, except UserAuthorizationService, which is injected
 * through KoinComponent.
 */
class DeepLinkResolverImpl(
    private val composer: Composer,
    private val screensManager: ScreensManager,
    private val mainScreenContentService: MainScreenContentService,
    private val clinicFilterRepository: ClinicFilterRepository,
    private val translationsRepository: TranslationsRepository,
    private val medcardsRepository: MedcardsRepository,
    private val basketService: BasketService,
    private val dialogsManager: DialogsManager,
    private val loginByPhoneService: LoginByPhoneService,
    private val flavorsProvider: FlavorsProvider
) : DeepLinkResolver, KoinComponent {

    /**
     * Each host constant is compared with Uri.host in resolve; a host outside this set is ignored.
     */
    companion object {
        private const val LOG_TAG = "DeepLinkResolver"

        private const val HOST_ONLINE = "online"
        private const val HOST_CLINIC = "clinic"
        private const val HOST_DOCTOR = "doctor"
        private const val HOST_RECEPTION_TYPE = "reception-type"
        private const val HOST_SPECIALIZATION = "specialization"
        private const val HOST_LABORATORY = "laboratory"
        private const val HOST_CHATMK = "chatmk"
        private const val HOST_SOS = "sos"
        private const val HOST_CLOSE_SCREEN = "close-screen"
        private const val HOST_DUTY = "duty"
        private const val HOST_POPUP = "popup"
        private const val HOST_PRODUCTS = "products"
        private const val HOST_PRODUCT = "product"
        private const val HOST_DOCTORS = "doctors"
        private const val HOST_SPECIALIZATIONS = "specializations"
    }

    /**
     * Resolved lazily by Koin on first access, so it is not needed when the resolver is
     * constructed.
     */
    private val userAuthorizationService: UserAuthorizationService by inject()

    /**
     * Holds every subscription this class starts, including basket, medcard-loading and
     * authorization-event subscriptions; it is public, so the owner can dispose them together.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * The step deferred until authorization finishes. Only one is kept: a later laboratory or duty
     * link overwrites an earlier pending one.
     */
    private var onAuthorizationCompleteAction: (() -> Unit)? = null

    /**
     * Remembered separately so the next subscribeOnAuthorizationComplete call can take the old
     * subscription out of compositeDisposable.
     */
    private var authorizationCompleteDisposable: Disposable? = null

    override fun resolve(intent: Intent) {
        logD(LOG_TAG, "action: ${intent.action} data: ${intent.data}")
        // Intent data takes precedence over extras. If there is no data and no usable
        // "openDeepLink" extra, the method returns without doing anything.
        val deepLink = intent.data ?: tryExtractDeepLinkFromExtras(intent) ?: return
        logD(LOG_TAG, "host: ${deepLink.host}")
        // Path segments are only logged here; specializations is the only resolver that reads
        // them.
        val parameters = deepLink.pathSegments
        logD(LOG_TAG, parameters.joinToString(", "))

        // The when has no else branch, so an unknown or null host is a silent no-op.
        when (deepLink.host) {
            HOST_ONLINE -> resolveOnlineHost(deepLink)

            HOST_CLINIC -> resolveClinicHost(deepLink)

            HOST_DOCTOR -> resolveDoctorHost(deepLink)

            HOST_RECEPTION_TYPE -> resolveReceptionHost(deepLink)

            HOST_SPECIALIZATION -> resolveSpecializationHost(deepLink)

            HOST_LABORATORY -> resolveLaboratoryHost()

            HOST_CHATMK -> resolveChatmkHost()

            HOST_SOS -> resolveSosHost()

            HOST_CLOSE_SCREEN -> resolveCloseScreenHost()

            HOST_DUTY -> resolveDutyHost(deepLink)

            HOST_POPUP -> resolvePopupCallHost(deepLink)

            HOST_PRODUCTS -> resolveProductsHost(deepLink)

            HOST_PRODUCT -> resolveProductHost(deepLink)

            HOST_DOCTORS -> resolveDoctorsHost(deepLink)

            HOST_SPECIALIZATIONS -> resolveSpecializationsHost(deepLink)
        }
    }

    private fun tryExtractDeepLinkFromExtras(intent: Intent): Uri? {
        // Only extras whose "action" equals "openDeepLink" are used; the "deepLink" string is then
        // parsed into a Uri.
        return if (intent.extras?.getString("action") == "openDeepLink") {
            intent.extras?.getString("deepLink")?.let {
                try {
                    Uri.parse(it)
                } catch (e: Exception) {
                    null
                }
            }
        } else {
            null
        }
    }

    private fun resolveSpecializationsHost(deepLink: Uri) {
        // With no path segment, the full list is shown. A numeric first segment opens that
        // specialization's details, for example a path of /42 opens id 42; a non-numeric segment
        // shows nothing.
        if (deepLink.pathSegments.isEmpty()) {
            screensManager.showScreen(AllSpecializationsScreen())
        } else {
            deepLink.pathSegments[0].toLongOrNull()?.let {
                screensManager.showScreen(SpecializationDetailsScreen.newInstance(it))
            }
        }
    }

    private fun resolveProductsHost(deepLink: Uri) {
        // A missing or non-numeric categoryId falls into the plain shop branch instead of failing.
        val categoryId: Long? = deepLink.getQueryParameter("categoryId")?.toLongOrNull()
        if (categoryId != null) {
            mainScreenContentService.openMenu(
                MainScreenContentService.Menu.SHOP,
                true,
                ShopMainFragment.Arguments(categoryId)
            )
            // The menu is switched first, then screens above MainScreen are closed, so the shop
            // tab is what remains visible.
            screensManager.closeUntil(MainScreen::class.java)
        } else {
            mainScreenContentService.openMenu(MainScreenContentService.Menu.SHOP, true)
            screensManager.closeUntil(MainScreen::class.java)
        }
    }

    private fun resolveProductHost(deepLink: Uri) {
        // Both a missing and a non-numeric id skip navigation; null is passed as the card's second
        // argument.
        deepLink.getQueryParameter("id")?.toLongOrNull()?.let {
            screensManager.showScreen(ProductCardScreen.newInstance(it, null))
        }
    }

    private fun resolveDoctorsHost(deepLink: Uri) {
        val receptionId = deepLink.getQueryParameter("receptionId")?.toLongOrNull()
        val specialisationId = deepLink.getQueryParameter("specialisationId")?.toLongOrNull()
        val clinicId = deepLink.getQueryParameter("clinicId")?.toLongOrNull()

        // All three ids are required; if any is absent, nothing changes and the filter settings
        // are left untouched.
        if (receptionId != null && specialisationId != null && clinicId != null) {
            // The filter is reset before the three fields are set, so values from an earlier
            // search do not carry over into the doctors list.
            clinicFilterRepository.resetAllSettings()
            clinicFilterRepository.filterSettings
                .apply {
                    this.appointmentTypeId = receptionId
                    this.specializationId = specialisationId
                    this.clinicId = clinicId
                }
            screensManager.showScreen(DoctorsScreenWidgets())
        }
    }

    private fun resolveDoctorHost(deepLink: Uri) {
        val doctorId = deepLink.getQueryParameter("id")?.toLongOrNull()
        val receptionId = deepLink.getQueryParameter("receptionId")?.toLongOrNull()
        val specialisationId = deepLink.getQueryParameter("specialisationId")?.toLongOrNull()
        val ageGroupCode = deepLink.getQueryParameter("ageGroup")?.toIntOrNull()

        // ageGroup must be present and numeric, but any value other than 1 or 2 still passes and
        // gives a null age group. For example, ageGroup=3 shows the popup with no age restriction.
        if (doctorId != null && receptionId != null && specialisationId != null &&
            ageGroupCode != null
        ) {
            val ageGroup: SelectMedcardPopup.AgeGroup? =
                when (ageGroupCode) {
                    1 -> SelectMedcardPopup.AgeGroup.CHILD
                    2 -> SelectMedcardPopup.AgeGroup.ADULT
                    else -> null
                }
            val popup = SelectMedcardPopup.newInstance(
                translationsRepository.findTranslationInCache("select.medcard.title"),
                ageGroup = ageGroup
            ).apply {
                // The doctor screen opens only after a medcard is picked. The callback captures
                // the parsed ids, so later links cannot change them.
                onMedcardChanged = {
                    screensManager.closeUntil(SelectMedcardPopup::class.java, true)
                    screensManager.showScreen(
                        DoctorScreen.newInstance(
                            DoctorScreenData(
                                doctorId = doctorId,
                                specializationId = specialisationId,
                                appointmentTypeId = receptionId
                            )
                        )
                    )
                }
            }
            screensManager.showScreen(popup)
        }
    }

    private fun resolveSosHost() {
        // The emergency event is tracked before the popup opens, every time the sos host arrives.
        AnalyticalService.trackEvent(MetricType.EMERGENCY.value)
        screensManager.showScreen(AmbulanceCallPopup())
    }

    private fun resolveDutyHost(deepLink: Uri) {
        val specialisationId = deepLink.getQueryParameter("specialisationId")?.toLongOrNull()
        val emcId = deepLink.getQueryParameter("emcId")?.toLongOrNull()
        val ageGroupCode = deepLink.getQueryParameter("ageGroup")?.toIntOrNull()

        // emcId is optional, but specialisationId and ageGroup are required. Only ageGroup=1 means
        // a child; 2 or any other number takes the adult path.
        if (specialisationId != null && ageGroupCode != null) {
            onDutySpecializationClicked(specialisationId, emcId, ageGroupCode == 1)
        }
    }

    private fun resolveChatmkHost() {
        // Same pattern as the shop: switch the main menu to chat, then close the screens above
        // MainScreen.
        mainScreenContentService.openMenu(MainScreenContentService.Menu.CHAT, true)
        AnalyticalService.trackEvent(MetricType.CHAT.value)
        screensManager.closeUntil(MainScreen::class.java)
    }

    private fun resolveLaboratoryHost() {
        // An anonymous user is sent through authorization. The lab medcard selection is stored
        // first, so the authorization handler finds it when the event arrives.
        if (userAuthorizationService.isAnonymAuthorized()) {
            onAuthorizationCompleteAction = { selectMedcardLab() }
            subscribeOnAuthorizationComplete()
            screensManager.showScreen(
                AuthorizationSuggestWrapperFragment.newInstance(
                    translationsRepository.findTranslationInCache(
                        "authorize.suggest.text"
                    )
                )
            )
        } else {
            selectMedcardLab()
        }
    }

    private fun selectMedcardLab() {
        // The popup is shown without an age group or preselected medcard; the lab screen opens
        // only from its callback.
        val popup = SelectMedcardPopup.newInstance(
            translationsRepository.findTranslationInCache(
                "select.medcard.title"
            )
        ).apply {
            // The analyses screen is shown with its class name as the tag.
            onMedcardChanged = {
                screensManager.closeUntil(SelectMedcardPopup::class.java, true)
                screensManager.showScreen(
                    screen = GroupsAnalyzesScreen(),
                    tag = GroupsAnalyzesScreen::class.java.name
                )
            }
        }
        screensManager.showScreen(popup)
    }

    private fun resolveOnlineHost(deepLink: Uri) {
        // receptionTypeId decides everything: it picks the analytics event and is passed on as the
        // appointment type. Values other than 1 and 2 track nothing but still reach selectType.
        val appointmentType = deepLink.getQueryParameter("receptionTypeId")?.toLongOrNull()
        if (appointmentType != null) {
            val specialisationId = deepLink.getQueryParameter("specialisationId")?.toLongOrNull()
            val emcId = deepLink.getQueryParameter("emcId")?.toLongOrNull()
            // The same 1/2 mapping as the other resolvers; a missing or unknown ageGroup leaves
            // the medcard popup unrestricted.
            val ageGroup: SelectMedcardPopup.AgeGroup? =
                when (deepLink.getQueryParameter("ageGroup")?.toIntOrNull()) {
                    1 -> SelectMedcardPopup.AgeGroup.CHILD
                    2 -> SelectMedcardPopup.AgeGroup.ADULT
                    else -> null
                }
            // 1 is an online reception, 2 is a reception in a clinic
            if (appointmentType == 1L) {
                AnalyticalService.trackEvent(MetricType.ONLINE.value)
            } else if (appointmentType == 2L) {
                AnalyticalService.trackEvent(MetricType.CLINIC.value)
            }
            selectType(specialisationId, appointmentType, emcId, ageGroup)
        }
    }

    /**
     * Reads the same parameters as the online host and handles them the same way; only the host
     * name differs.
     */
    private fun resolveClinicHost(deepLink: Uri) {
        val appointmentType = deepLink.getQueryParameter("receptionTypeId")?.toLongOrNull()
        if (appointmentType != null) {
            val specialisationId = deepLink.getQueryParameter("specialisationId")?.toLongOrNull()
            val emcId = deepLink.getQueryParameter("emcId")?.toLongOrNull()
            val ageGroup: SelectMedcardPopup.AgeGroup? =
                when (deepLink.getQueryParameter("ageGroup")?.toIntOrNull()) {
                    1 -> SelectMedcardPopup.AgeGroup.CHILD
                    2 -> SelectMedcardPopup.AgeGroup.ADULT
                    else -> null
                }
            if (appointmentType == 1L) {
                AnalyticalService.trackEvent(MetricType.ONLINE.value)
            } else if (appointmentType == 2L) {
                AnalyticalService.trackEvent(MetricType.CLINIC.value)
            }
            selectType(specialisationId, appointmentType, emcId, ageGroup)
        }
    }

    private fun resolveCloseScreenHost() {
        // Closes every screen above MainScreen and opens nothing new.
        screensManager.closeUntil(MainScreen::class.java)
    }

    private fun resolveReceptionHost(deepLink: Uri) {
        val specialisationId = deepLink.getQueryParameter("specialisationId")?.toLongOrNull()
        // The appointment type is always set to 1 here, whatever the link carries; no other query
        // parameter is read.
        if (specialisationId != null) {
            clinicFilterRepository.resetAllSettings()
            clinicFilterRepository.filterSettings
                .apply {
                    this.appointmentTypeId = 1L
                    this.specializationId = specialisationId
                    this.clinicId = this.clinicId
                }
            screensManager.showScreen(SpecializationDetailsScreen.newInstance(specialisationId))
        }
    }

    private fun resolveSpecializationHost(deepLink: Uri) {
        val specialisationId = deepLink.getQueryParameter("specialisationId")?.toLongOrNull()
        // Both specialisationId and ageGroup are required. Without ageGroup the method does
        // nothing, even with a valid specialisationId.
        if (specialisationId != null) {
            val emcId = deepLink.getQueryParameter("emcId")?.toLongOrNull()

            val ageGroupCode = deepLink.getQueryParameter("ageGroup")?.toIntOrNull()

            if (ageGroupCode != null) {
                val ageGroup: SelectMedcardPopup.AgeGroup? =
                    when (ageGroupCode) {
                        1 -> SelectMedcardPopup.AgeGroup.CHILD
                        2 -> SelectMedcardPopup.AgeGroup.ADULT
                        else -> null
                    }
                // emcId is passed as the preselected medcard; when it is absent, null is passed.
                val popup = SelectMedcardPopup.newInstance(
                    translationsRepository.findTranslationInCache("select.medcard.title"),
                    ageGroup = ageGroup,
                    medcardId = emcId
                ).apply {
                    onMedcardChanged = {
                        screensManager.closeUntil(SelectMedcardPopup::class.java, true)
                        screensManager.showScreen(
                            SpecializationDetailsScreen.newInstance(
                                specialisationId
                            )
                        )
                    }
                }
                screensManager.showScreen(popup)
            }
        }
    }

    private fun onDutySpecializationClicked(
        specializationId: Long,
        emcId: Long?,
        forChild: Boolean
    ) {
        // Same gate as the laboratory route. The deferred call captures the three arguments, so
        // the consultation is created with the values from this link.
        if (userAuthorizationService.isAnonymAuthorized()) {
            onAuthorizationCompleteAction = { createDutyConsultation(specializationId, emcId, forChild) }
            subscribeOnAuthorizationComplete()
            screensManager.showScreen(
                AuthorizationSuggestWrapperFragment.newInstance(
                    translationsRepository.findTranslationInCache("authorize.suggest.text")
                )
            )
        } else {
            createDutyConsultation(specializationId, emcId, forChild)
        }
    }

    /**
     * Each call replaces the previous subscription, which handles a single event only. The
     * action is read from the field when the event arrives, so whichever action was assigned last
     * is the one that runs.
     */
    private fun subscribeOnAuthorizationComplete() {
        // CompositeDisposable.remove also disposes the removed subscription, so a single event
        // cannot trigger two handlers.
        authorizationCompleteDisposable?.let { compositeDisposable.remove(it) }
        compositeDisposable.add(
            loginByPhoneService.onAuthorizationCompleteSubject
                .take(1)
                .compose(composer.observable())
                .subscribe {
                    // The top screen, normally the authorization suggestion, is closed before the
                    // stored action opens its own screens.
                    screensManager.closeTopScreen()
                    onAuthorizationCompleteAction?.invoke()
                }
                .also { authorizationCompleteDisposable = it }
        )
    }

    private fun createDutyConsultation(
        specializationId: Long,
        emcId: Long?,
        forChild: Boolean
    ) {
        // forChild keeps only medcards whose relationship is CHILD; the adult branch keeps only
        // those marked I. The two branches differ only in that filter, the tracked event and the
        // popup they show.
        if (forChild) {
            AnalyticalService.trackEvent(MetricType.TO_CHILD.value)
            compositeDisposable.add(medcardsRepository.loadMedcardsFromServer()
                .flatMap { responseList ->
                    Single.just(responseList.filter { it.relationship.relationshipType == RelationshipType.CHILD })
                }
                .subscribe({ list ->
                    if (flavorsProvider.getFlavor() == Flavor.OMS) {
                        // For the OMS flavor, exactly one matching medcard is required. single()
                        // throws on zero or several, for example two child medcards, and that
                        // failure is shown as a request error instead of a basket call.
                        runCatching { list.single().id }
                            .onSuccess { addDutySlotToBasket(it, specializationId) }
                            .onFailure { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                    } else {
                        // For other flavors the loaded list is not used for the choice. The user
                        // picks in the popup, and the callback then adds the slot with a null
                        // medcard id.
                        val popup = SelectMedcardPopup.newInstance(
                            translationsRepository.findTranslationInCache("select.medcard.child.dont.have.title"),
                            translationsRepository.findTranslationInCache("select.medcard.child.description.title"),
                            SelectMedcardPopup.AgeGroup.CHILD,
                            medcardId = emcId
                        ).apply {
                            onMedcardChanged = {
                                addDutySlotToBasket(null, specializationId)
                                screensManager.closeTopScreen()
                            }
                        }
                        screensManager.showScreen(popup)
                    }
                }, {
                    // A failure while loading medcards shows the generic request error, and no
                    // basket call is made.
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                }))
        } else {
            AnalyticalService.trackEvent(MetricType.DUTY_DOCTOR.value)
            compositeDisposable.add(medcardsRepository.loadMedcardsFromServer()
                .flatMap { responseList ->
                    Single.just(responseList.filter { it.relationship.relationshipType == RelationshipType.I })
                }
                .subscribe({ list ->
                    if (flavorsProvider.getFlavor() == Flavor.OMS) {
                        runCatching { list.single().id }
                            .onSuccess { addDutySlotToBasket(it, specializationId) }
                            .onFailure { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                    } else {
                        // The adult branch uses the adult-only popup and does not pass emcId.
                        val popup = SelectAdultMedcardPopup.newInstance(
                            translationsRepository.findTranslationInCache(
                                "select.medcard.title"
                            )
                        ).apply {
                            onMedcardChanged = {
                                addDutySlotToBasket(null, specializationId)
                                screensManager.closeTopScreen()
                            }
                        }
                        screensManager.showScreen(popup)
                    }
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                }))
        }
    }

    private fun addDutySlotToBasket(medcardId: Long?, dutySpecializationId: Long) {
        compositeDisposable.add(
            basketService.addDutySlotToBasket(
                medcardId,
                dutySpecializationId
            ).compose(composer.single())
                .subscribe({ basketInfo ->
                    if (basketInfo.discountPrice == 0) {
                        screensManager.showScreen(ConfirmCreateOrderPopup())
                    } else {
                        screensManager.showScreen(SelectBankCardScreen())
                    }
                }, { err ->
                    if (err is HttpException) {
                        // The server error code is read from the HTTP error body. If any link in
                        // the chain is null, errorCode is null and matches none of the branches.
                        val errorResponse = err.toErrorResponse()
                        val errorCode = errorResponse?.data?.error?.code
                        // A null errorCode fails the range check, so the forced unwraps below run
                        // only when the whole chain was non-null. For example, code 2001 shows the
                        // server's own message.
                        if (errorCode in 2000..2003) {
                            dialogsManager.showNotification(errorResponse!!.data!!.error!!.message)
                        } else if (errorCode == 1038) {
                            // Code 1038 shows the adult medcard popup in reception-type mode. The
                            // callback retries the basket call with the same arguments and then
                            // closes the top screen; a failed retry can raise this popup again.
                            val popup = SelectMedcardPopup.newInstance(
                                translationsRepository.findTranslationInCache(
                                    "select.medcard.title"
                                ),
                                ageGroup = SelectMedcardPopup.AgeGroup.ADULT,
                                receptionType = true
                            ).apply {
                                onMedcardChanged = {
                                    addDutySlotToBasket(medcardId, dutySpecializationId)
                                    screensManager.closeTopScreen()
                                }
                            }
                            screensManager.showScreen(popup)
                        } else if (errorCode == 1039) {
                            // Code 1039 does the same with the child medcard popup and its
                            // child-specific titles.
                            val popup = SelectMedcardPopup.newInstance(
                                translationsRepository.findTranslationInCache("select.medcard.child.dont.have.title"),
                                translationsRepository.findTranslationInCache(
                                    "select.medcard.child.description.title"
                                ),
                                SelectMedcardPopup.AgeGroup.CHILD
                            ).apply {
                                onMedcardChanged = {
                                    addDutySlotToBasket(medcardId, dutySpecializationId)
                                    screensManager.closeTopScreen()
                                }
                            }
                            screensManager.showScreen(popup)
                        } else {
                            // Any other HTTP code, and any error that is not an HTTP error, shows
                            // the same fixed notification text.
                            dialogsManager.showNotification("Не удалось забронировать время")
                        }
                    } else {
                        dialogsManager.showNotification("Не удалось забронировать время")
                    }
                })
        )
    }

    private fun selectType(
        specialisationId: Long?,
        appointmentType: Long,
        emcId: Long?,
        ageGroup: SelectMedcardPopup.AgeGroup? = null
    ) {
        // The OMS flavor and anonymous users skip medcard selection and open SpecializationScreen
        // with the appointment type as its id; the other parameters are dropped on these paths.
        if (flavorsProvider.getFlavor() == Flavor.OMS) {
            showDetailsScreen(appointmentType)
        } else if (userAuthorizationService.isAnonymAuthorized()) {
            showDetailsScreen(appointmentType)
        } else {
            // The positional true comes right after ageGroup, in the same slot where the 1038
            // retry passes receptionType as a named argument.
            val popup = SelectMedcardPopup.newInstance(
                translationsRepository.findTranslationInCache("select.medcard.title"),
                translationsRepository.findTranslationInCache("select.medcard.child.description.title"),
                ageGroup, true, medcardId = emcId
            ).apply {
                onMedcardChanged = {
                    screensManager.closeUntil(SelectMedcardPopup::class.java, true)
                    if (specialisationId == null) {
                        showDetailsScreen(appointmentType)
                    } else {
                        showSpecialization(specialisationId, appointmentType)
                    }
                }
            }
            screensManager.showScreen(popup)
        }
    }

    private fun showDetailsScreen(id: Long) {
        // The id received here is the appointment type from the link, for example 1 from
        // receptionTypeId=1.
        screensManager.showScreen(
            SpecializationScreen.newInstance(id)
        )
    }

    private fun showSpecialization(specializationId: Long, appointmentType: Long) {
        // The filter is reset, then specialization and appointment type are set. Type 1 opens the
        // doctors list and type 2 the clinics list; any other value leaves the filter changed and
        // opens nothing.
        clinicFilterRepository.resetAllSettings()
        val filterSettings = clinicFilterRepository.filterSettings
        filterSettings.specializationId = specializationId
        filterSettings.appointmentTypeId = appointmentType
        if (appointmentType == 1L) {
            screensManager.showScreen(DoctorsScreenWidgets.newInstance())
        } else if (appointmentType == 2L) {
            screensManager.showScreen(ClinicsScreen.newInstance())
        }
    }

    private fun resolvePopupCallHost(deepLink: Uri) {
        // Opens the call popup only when callCardId is present and numeric.
        deepLink.getQueryParameter("callCardId")?.toLongOrNull()?.let {
            screensManager.showScreen(CallPopup.newInstance(it))
        }
    }
}
