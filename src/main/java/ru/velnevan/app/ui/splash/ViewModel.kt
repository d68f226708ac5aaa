package ru.velnevan.app.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Completable
import java.io.File
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.countries.repository.CountriesRepository
import ru.velnevan.app.models.data.languages.repository.LanguagesRepository
import ru.velnevan.app.models.data.locale.repository.LocaleRepository
import ru.velnevan.app.models.data.on_boarding.repository.OnBoardingRepository
import ru.velnevan.app.models.data.partner_logo.repository.PartnerLogoRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.esia.EsiaEndpointManager
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.utils.sendCrashlyticsNonFatalOnError

class ViewModel(
    private val partnerLogoRepository: PartnerLogoRepository,
    private val onBoardingRepository: OnBoardingRepository,
    private val translationsRepository: TranslationsRepository,
    private val localeRepository: LocaleRepository,
    private val userAuthorizationService: UserAuthorizationService,
    private val themeRepository: ThemeRepository,
    private val flavorsProvider: FlavorsProvider,
    private val countriesRepository: CountriesRepository,
    private val languagesRepository: LanguagesRepository,
    private val esiaEndpointManager: EsiaEndpointManager,
    private val profileRepository: ProfileRepository,
    private val supportPhonesRepository: SupportPhonesRepository,
    private val shopRepository: ShopRepository,
    private val chatAssistantRepository: ChatAssistantRepository
) : RxViewModel() {
    /**
     * Becomes Content when loadInitialData succeeds, and Loading again when it fails, which the
     * owner answers by loading again; it is not called from init, so the owner must call it.
     */
    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _oneLogo: MutableLiveData<File> = MutableLiveData()
    val oneLogo: LiveData<File> = _oneLogo

    private val _doubleLogo: MutableLiveData<File> = MutableLiveData()
    val doubleLogo: LiveData<File> = _doubleLogo

    /**
     * Действия выполняются последовательно:
     * 1. Регистрируем анонимного пользователя (если нужно) и загружаем языки.
     * 2. Загружаем баннеры, цвета, страны, переводы, эндпоинт ЕСИА, номера поддержки, профиль пользователя
     * (если пользователь авторизован), доступность магазина и ассистента (если пользователь авторизован),
     * затем логотип партнера.
     * 3. После загрузки публикуем логотипы и переводим экран в состояние Content. Ошибка отправляется в Crashlytics,
     * и экран снова получает состояние Loading, по которому загрузка начинается заново.
     */
    fun loadInitialData() {
        // The andThen arguments, including both isAuthorized() checks and selectedLocale, are
        // evaluated when the chain is built, before anonymous registration or the language load
        // has run. Steps run one after another, and the first failure skips all later ones. The
        // error is sent to Crashlytics, and Loading is posted again, so the screen loads anew.
        // Each call builds and starts a new chain.
        launchRx {
            generateAnonymousUserRegistrationCompletable()
                .andThen(languagesRepository.loadLanguagesFromServer())
                .andThen(onBoardingRepository.loadBanners().ignoreElement())
                .andThen(themeRepository.loadAndSaveColors())
                .andThen(countriesRepository.loadAllFromServer())
                .andThen(translationsRepository.loadTranslationsFromServer(localeRepository.getSelectedLocale()))
                .andThen(esiaEndpointManager.loadEndpoint())
                .andThen(supportPhonesRepository.loadSupportPhones())
                .andThen(
                    if(userAuthorizationService.isAuthorized()) profileRepository.loadUserProfile().ignoreElement()
                    else Completable.complete()
                )
                .andThen(shopRepository.loadIsShopAvailable())
                .andThen(if(userAuthorizationService.isAuthorized()) chatAssistantRepository.loadIsChatAssistantAvailable() else Completable.complete())
                .andThen(partnerLogoRepository.loadAndSaveLogo())
                .compose(ioToMainComposer.completable())
                .sendCrashlyticsNonFatalOnError()
                .subscribe(
                    {
                        // Without a saved logo, oneLogo is not posted at all, while doubleLogo is
                        // posted as it is, even if null.
                        partnerLogoRepository.getLogo()?.let {
                            _oneLogo.postValue(it)
                        }
                        _doubleLogo.postValue(partnerLogoRepository.getDoubleLogo())
                        // Reached only when every step in the chain has completed.
                        _screenState.postValue(ScreenState.Content)
                    },
                    { _screenState.postValue(ScreenState.Loading) }
                )
        }
    }

    private fun generateAnonymousUserRegistrationCompletable(): Completable {
        // Registers an anonymous user only on the DOCTOR_NEAR flavor, and only when neither
        // anonymous nor full authorization exists yet. Otherwise the step completes at once.
        return if((flavorsProvider.getFlavor() == Flavor.DOCTOR_NEAR) && !userAuthorizationService.isAnonymAuthorized() && !userAuthorizationService.isAuthorized())
            userAuthorizationService.anonymousAuthorization()
        else Completable.complete()
    }
}
