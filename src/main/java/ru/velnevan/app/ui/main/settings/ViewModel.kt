/*
 * Holds the state of the profile settings screen and the actions the screen can trigger. On
 * creation it subscribes to change events from several services and repositories, then loads the
 * profile, timezone, partner, products, medcards and newsletter together and merges them into one
 * ProfilePresModel that is posted to screenState. Most change events rerun that full load; a
 * timezone change only posts a new value to refreshRegion. Values that depend on the flavor, the
 * host and the version label are computed once at construction. The user actions are the support
 * popup, a two-step logout behind a confirmation dialog, and the newsletter toggle, which reports
 * to analytics.
 */
package ru.velnevan.app.ui.main.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.newsletter.Newsletter
import ru.velnevan.app.models.data.newsletter.repository.NewsletterRepository
import ru.velnevan.app.models.data.partner.repository.PartnerRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.timezone_region.TimezoneRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.change_medcard_photo.ChangeMedcardPhotoService
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.models.services.delete_medcard.DeleteMedcardService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.products.ProductService
import ru.velnevan.app.models.services.profile.ProfileService
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

/**
 * The constructor takes services that emit change events, repositories that provide data, and
 * mappers that turn repository models into the parts of ProfilePresModel.
 */
class ViewModel(
    /*Сервис для получения данных профиля*/
    private val profileService: ProfileService,
    /*Сервис получения продуктов пользователя*/
    private val productService: ProductService,
    /*Сервис для подтверждения телефона*/
    private val confirmPhoneService: ConfirmPhoneService,
    /*Сервис для введения промокода*/
    private val activateCodeService: ActivateCodeService,
    /*Репозиторий для профиля*/
    private val profileRepository: ProfileRepository,
    /*Менеджер диалоговых окон*/
    private val dialogsManager: DialogsManager,
    /*Сервис авторизации*/
    private val userAuthorizationService: UserAuthorizationService,
    /** Провайдер вариаций */
    private val flavorsProvider: FlavorsProvider,
    /*Сервис для показа телефонов тех поддержки*/
    private val showSupportPhonesService: ShowSupportPhonesService,
    /*Репозиторий хостов*/
    private val hostsRepository: HostsRepository,
    /*Репозиторий таймзон*/
    private val timezoneRepository: TimezoneRepository,
    /*Репозиторий партнеров*/
    private val partnerRepository: PartnerRepository,
    /*Репозиторий переводов*/
    private val translationsRepository: TranslationsRepository,
    /*Репозиторий для работы с медкартами*/
    private val medcardsRepository: MedcardsRepository,
    /*Сервис для создания медкарты*/
    private val createMedcardService: CreateMedcardService,
    /*Сервис для удаления медкарты*/
    private val deleteMedcardService: DeleteMedcardService,
    /*Сервис для изменение фото пациента*/
    private val changeMedcardPhotoService: ChangeMedcardPhotoService,
    /*Новостная рассылка*/
    private val newsletterRepository: NewsletterRepository,
    private val profileMapper: ProfileToPresModelMapper,
    private val profileProductMapper: ProfileProductToPresModelMapper,
    private val profileTimezoneMapper: ProfileTimezoneToPresModelMapper,
    private val profilePartnerMapper : ProfileClinicToPresModelMapper,
    private val profileMedcardToPresModelMapper: ProfileMedcardPresModelMapper,
    private val profileNewsletter: ProfileNewsletterPresModelMapper

    ) : RxViewModel() {

    /*Состояние экрана*/
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    /**
     * The state starts as Loading and becomes Content each time updateView succeeds. It never
     * returns to Loading during a reload, so the old content stays visible until the new content
     * arrives.
     */
    val screenState: LiveData<ScreenState>
        get() = _screenState

    /**
     * The flavor is read once here. Payments are shown for every flavor except OMS, so later
     * changes to the flavor do not affect this value.
     */
    private val _setPaymentsBlockVisibility =
        MutableLiveData<Boolean>(flavorsProvider.getFlavor() != Flavor.OMS)
    val setPaymentsBlockVisibility: LiveData<Boolean> = _setPaymentsBlockVisibility
    private val _setProductsBlockVisibility =
        MutableLiveData<Boolean>(flavorsProvider.getFlavor() != Flavor.OMS)
    val setProductsBlockVisibility: LiveData<Boolean> = _setProductsBlockVisibility
    /**
     * The clinics block is shown only for FRANCHISE, the same flavor for which updateView appends
     * the add-product item.
     */
    private val _setClinicsBlockVisibility =
        MutableLiveData<Boolean>(flavorsProvider.getFlavor() == Flavor.FRANCHISE)
    val setClinicsBlockVisibility: LiveData<Boolean> = _setClinicsBlockVisibility
    /**
     * The agreements are hidden for every flavor except DOCTOR_NEAR. This matches updateView,
     * which loads the real newsletter only for DOCTOR_NEAR.
     */
    private val _setNewsAgreementsHidden =
        MutableLiveData<Boolean>(flavorsProvider.getFlavor() != Flavor.DOCTOR_NEAR)
    val setNewsAgreementsHidden: LiveData<Boolean> = _setNewsAgreementsHidden

    /**
     * The host is read once at construction and is not updated anywhere in this class.
     */
    private val _refreshCurrentHost =
        MutableLiveData<String>(hostsRepository.getCurrentHost())
    val refreshCurrentHost: LiveData<String> = _refreshCurrentHost
    /**
     * The region starts as a CurrentTimezone built from an empty string. It changes only when
     * subscribeOnTimezoneRegionChanged receives an event.
     */
    private val _refreshRegion =
        MutableLiveData<ProfilePresModel.CurrentTimezone>(ProfilePresModel.CurrentTimezone(""))
    val refreshRegion: LiveData<ProfilePresModel.CurrentTimezone> = _refreshRegion
    /**
     * The label is the cached translation followed by a fixed version text, built once at
     * construction.
     */
    private val _refreshAppVersionView =
        MutableLiveData<String>("${translationsRepository.findTranslationInCache("profile.app.version")} 2.1.9")
    val refreshAppVersionView: LiveData<String> = _refreshAppVersionView

    /**
     * Kotlin runs property initializers and init blocks in textual order, so every LiveData above
     * exists before these subscriptions can post to it. The subscriptions are registered before
     * the first load starts.
     */
    init {
        subscribeOnEmailSavedSubject()
        subscribeOnPhoneSavedSubject()
        subscribeOnCodeActivateSubject()
        subscribeOnTimezoneRegionChanged()
        subscribeOnPartnerChanged()
        subscribeOnMedcardCreated()
        subscribeOnMedcardDeleted()
        subscribeOnMedcardPhotoChanged()
        updateView()
    }

    /*Обновляем экран*/
    private fun updateView() {
        launchRx {
            // These calls only build the Singles. The loading itself happens when zip subscribes
            // to them, so every retry requests all six sources again.
            val profile = profileRepository.loadUserProfile()
            val timezone = timezoneRepository.getCurrentTimezone()
            val clinic = partnerRepository.getCurrentPartner()
            val productsRM = productService.loadProfileProductsFromServer()
            val medcards = medcardsRepository.loadMedcardsFromServer()
            // For flavors other than DOCTOR_NEAR, a ready Newsletter(false) stands in for the
            // request. This lets zip always receive six sources without a network call for the
            // newsletter.
            val newsletter: Single<Newsletter> =
                if (flavorsProvider.getFlavor() == Flavor.DOCTOR_NEAR)
                    newsletterRepository.loadNewsletter()
                else
                    Single.just(Newsletter(false))


            // zip emits only after all six sources succeed. If any one fails, the whole result
            // fails and goes to retryWhen.
            Single.zip(
                profile, timezone, clinic, productsRM, medcards, newsletter,
                { profileRM, timezoneRM, clinicRM, products ,medcard , newsletterRM ->
                    val profilePresModel = profileMapper.map(profileRM)
                    val timezonePresModel = profileTimezoneMapper.map(timezoneRM)
                    val clinicPresModel = profilePartnerMapper.map(clinicRM)


                    // The mapped products keep their server order. For example, two products under
                    // FRANCHISE become three items, with AddProductItem last.
                    val listProducts =
                        products.map(profileProductMapper::map).let {
                            if (flavorsProvider.getFlavor() == Flavor.FRANCHISE)
                                it + listOf(ProfilePresModel.ProductListItem.AddProductItem)
                            else
                                it
                        }

                    // sortedBy is stable, so medcards with equal relationshipId keep the order the
                    // server returned them in.
                    val sortedMedcardList = medcard.map(profileMedcardToPresModelMapper::map)
                        .sortedBy { it.relationshipId }

                    val newsletterPresModel = profileNewsletter.map(newsletterRM)

                    return@zip ProfilePresModel(
                        profilePresModel, timezonePresModel,
                        clinicPresModel, listProducts,sortedMedcardList, newsletterPresModel
                    )
                }
            ).retryWhen {
                // Each failure is delayed by one second and then the whole zip is resubscribed,
                // with no retry limit. The error dialog is reached only if this retry stream
                // itself fails. A success posts Content, which replaces whatever state was there
                // before.
                it.delay(1, TimeUnit.SECONDS)
            }.compose(ioToMainComposer.single()).subscribe(
                { _screenState.postValue(ScreenState.Content(it)) },
                { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
            )
        }
    }

    /*Показываем попап к контактам поддержки*/
    fun showSupportScreen() {
        // Only delegates to the service; this class does not track what is chosen in the popup.
        showSupportPhonesService.showSupportPhonesSelector()
    }

    /*Выход из профиля(шаг1)*/
    fun startLogout() {
        // All dialog texts come from the translation cache. Only the YES action continues to
        // logout; any other action closes the dialog with no effect.
        dialogsManager.showBasicDialog(
            title = translationsRepository.findTranslationInCache("leave.profile.title"),
            positiveActionTitle = translationsRepository.findTranslationInCache("leave.profile.yes"),
            negativeActionTitle = translationsRepository.findTranslationInCache("leave.profile.no"),
            onMenuItemClickListener = {
                when (it.action) {
                    MenuItemInfo.DEFAULT_ACTION_YES -> logout()
                }
            }
        )
    }

    /*Завершение сессии(шаг2)*/
    private fun logout() {
        // Unlike the loads, logout is not retried. A success does nothing here, and a failure
        // shows the request error once.
        launchRx {
            userAuthorizationService
                .logout()
                .compose(ioToMainComposer.completable())
                .subscribe(
                    {},
                    {
                        dialogsManager.showMessageError(it,StringCodes.ERROR_REQUEST)
                    }
                )
        }
    }

    /**
     * Saving the email triggers a full reload, so every block is requested again, not just the
     * email.
     */
    private fun subscribeOnEmailSavedSubject() {
        launchRx {
            profileService
                .emailSavedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    updateView()
                }
        }
    }

    /**
     * A confirmed phone triggers the same full reload as the other change events.
     */
    private fun subscribeOnPhoneSavedSubject() {
        launchRx {
            confirmPhoneService
                .phoneConfirmedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    updateView()
                }
        }
    }

    /**
     * Activating a code reloads everything, which also refreshes the product list that the code
     * may have changed.
     */
    private fun subscribeOnCodeActivateSubject() {
        launchRx {
            activateCodeService
                .onCodeActivateSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    updateView()
                }
        }
    }

    /**
     * A timezone change does not reload. The mapped timezone goes only to refreshRegion, so the
     * timezone inside the current screenState Content stays as it was loaded.
     */
    private fun subscribeOnTimezoneRegionChanged() {
        launchRx {
            timezoneRepository
                .getOnTimezoneChanged()
                .compose(ioToMainComposer.observable())
                .subscribe {
                    _refreshRegion.postValue(profileTimezoneMapper.map(it))
                }
        }
    }

    /**
     * A partner change triggers a full reload, because the clinic block is part of the zipped
     * model.
     */
    private fun subscribeOnPartnerChanged() {
        launchRx {
            partnerRepository
                .onPartnerChanged
                .compose(ioToMainComposer.observable())
                .subscribe {
                    updateView()
                }
        }
    }

    /**
     * A created medcard reloads the screen, and the new list is sorted again by relationshipId.
     */
    private fun subscribeOnMedcardCreated() {
        launchRx {
            createMedcardService
                .onMedcardCreatedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    updateView()
                }
        }
    }

    /**
     * A deleted medcard triggers the same full reload, so the list is rebuilt from the server.
     */
    private fun subscribeOnMedcardDeleted() {
        launchRx {
            deleteMedcardService
                .getOnMedcardDeleted()
                .compose(ioToMainComposer.observable())
                .subscribe {
                    updateView()
                }
        }
    }

    /**
     * A changed medcard photo also reloads everything, since medcards are loaded from the server
     * only as part of the full zip.
     */
    private fun subscribeOnMedcardPhotoChanged() {
        launchRx {
            changeMedcardPhotoService
                .onMedcardPhotoChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    updateView()
                }
        }
    }

    /*Установка новостной рассылки*/
    fun setNewslatter(value: Boolean) {
        // The request is repeated one second after each failure, with no limit. The error dialog
        // appears only if the retry stream itself fails.
        launchRx {
            newsletterRepository
                .setNewsletter(value)
                .retryWhen {
                    it.delay(1, TimeUnit.SECONDS)
                }
                .compose(ioToMainComposer.completable())
                .subscribe(
                    {
                        // The event is sent only after the server accepts the change. The toggle
                        // value becomes "ON" or "OFF", and the third argument is always an empty
                        // string.
                        AnalyticalService.trackEvent(
                            MetricType.PROMO_TOGGLE.value,
                            when(value) {
                                true -> "ON"
                                false -> "OFF"
                            },
                            ""
                        )
                    },
                    {
                        dialogsManager.showMessageError(it,StringCodes.ERROR_REQUEST)
                    }
                )
        }
    }

}
