/*
 * The ViewModel drives the main screen by turning the current menu from
 * MainScreenContentObservable into a Content value and a selected tab, and it exposes tab badges,
 * tab visibility and an update link as LiveData. Construction runs the startup steps once: push
 * token delivery, a timezone check, an update check, loading chat data, a permission request, and
 * then four Rx subscriptions. Each subscription is composed with ioToMainComposer, so its callback
 * can set LiveData through value. Content and the selected tab change only in the menu-changed
 * subscription; onMenuClicked just forwards the request to MainScreenContentService. A completed
 * login repeats the steps that depend on authorization.
 */
package ru.velnevan.app.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.data.update_check.UpdateCheckRepository
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.device_timezone.DeviceTimezoneService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentObservable
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService.Menu
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.models.services.push_token.DeliverPushTokenService
import ru.velnevan.app.models.services.rate_complete_consultation.RateCompleteConsultationService
import ru.velnevan.app.ui.main.Content.Authorization
import ru.velnevan.app.ui.main.Content.Chat
import ru.velnevan.app.ui.main.Content.Dev
import ru.velnevan.app.ui.main.Content.MyNotes
import ru.velnevan.app.ui.main.Content.Settings
import ru.velnevan.app.ui.main.Content.Shop
import ru.velnevan.app.ui.main.Content.SignUp
import ru.velnevan.app.ui.main.shop.ShopMainFragment
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

/**
 * Every dependency is a constructor property, so it is already assigned when the property
 * initializers below call into it.
 */
class ViewModel(private val mainScreenContentObservable: MainScreenContentObservable,
                private val deliverPushTokenService: DeliverPushTokenService,
                private val userAuthorizationService: UserAuthorizationService,
                private val pinCodeService: PinCodeService,
                private val loginByPhoneService: LoginByPhoneService,
                private val rateCompleteConsultationService: RateCompleteConsultationService,
                private val androidPermissionsService: AndroidPermissionsService,
                private val deviceTimezoneService: DeviceTimezoneService,
                private val appointmentObserverService: AppointmentObserverService,
				private val shopRepository: ShopRepository,
                private val chatAssistantRepository: ChatAssistantRepository,
				private val notificationsService: NotificationsService,
                private val translationsRepository: TranslationsRepository,
                private val mainScreenContentService: MainScreenContentService,
                private val updateCheckRepository: UpdateCheckRepository,
                private val dialogsManager: DialogsManager,
) : RxViewModel() {

    /**
     * Badge flag for the My Notes tab. Each appointment change sets it to true, and opening
     * MY_NOTES through onMenuClicked resets it to false.
     */
    private val _notificationMyNotes = MutableLiveData(false)
    val notificationMyNotes: LiveData<Boolean> = _notificationMyNotes

    private val _notificationChat = MutableLiveData(false)
    val notificationChat: LiveData<Boolean> = _notificationChat

    /**
     * Only onKeyboardToggled changes this value, so the tab bar stays shown unless the keyboard
     * opens while the chat is open.
     */
    private val _tabBarVisibility = MutableLiveData(true)
    val tabBarVisibility: LiveData<Boolean> = _tabBarVisibility

    /**
     * Both tab visibility values are read once here and are read again only when authorization
     * completes.
     */
    private val _chatTabVisibility = MutableLiveData(chatAssistantRepository.isChatAvailable())
    val chatTabVisibility: LiveData<Boolean> = _chatTabVisibility

    private val _shopTabVisibility = MutableLiveData(shopRepository.isShopAvailable())
    val shopTabVisibility: LiveData<Boolean> = _shopTabVisibility
    
    /**
     * SingleLiveEvent carries the update link chosen in the update dialog; a null link is
     * delivered as an empty string.
     */
    private val _updateUrl = SingleLiveEvent<String>()
    val updateUrl: LiveData<String> = _updateUrl

    /**
     * Seeding the value from currentMenu gives observers content before the menu subject emits
     * anything.
     */
    private val _content = MutableLiveData(mapMenuToContent(mainScreenContentObservable.currentMenu))
    val content: LiveData<Content> = _content

    private val _selectedMenu = MutableLiveData(mainScreenContentObservable.currentMenu.menu)
    val selectedMenu: LiveData<Menu> = _selectedMenu


    /**
     * The init block runs after the property initializers above it, so every LiveData exists
     * before a subscription or callback writes to it.
     */
    init {
        // Push token delivery starts only when a token is already stored; otherwise it waits for a
        // later session.
        if (userAuthorizationService.token != null) {
            deliverPushTokenService.startSendPushTokenIfNeed()
        }
        deviceTimezoneService.checkTimezone()
        checkForAppUpdate()
        loadChatData()
        requestLocationPermissions()
        subscribeOnChangeAppointmentState()
        subscribeOnMessageAssistantState()
        subscribeOnMenuChanged()
        subscribeOnAuthorizationComplete()
    }

    /**
     * Each call does exactly one of two things: it shows the PIN screen when one is needed, or
     * else it starts the consultation rating.
     */
    fun checkPinCodeRequired() {
        if (pinCodeService.checkIsNeedEnterPinCode()) {
            pinCodeService.showPinCodeScreen()
        } else {
            rateCompleteConsultationService.startRateConsultationIfItExists()
        }
    }

    /**
     * The menu request goes to the service first, and the My Notes badge is cleared only for
     * MY_NOTES; other menus leave both badges as they are.
     */
    fun onMenuClicked(menu: Menu) {
        mainScreenContentService.openMenu(menu)
        if (menu == Menu.MY_NOTES) {
            _notificationMyNotes.value = false
        }
    }

    /**
     * isKeyboardOpen true hides the tab bar, but only while the chat is open; otherwise the call
     * does nothing.
     */
    fun onKeyboardToggled(isKeyboardOpen: Boolean) {
        if (chatAssistantRepository.isChatOpen()) {
            _tabBarVisibility.value = !isKeyboardOpen
        }
    }

    /**
     * The badge is set on each appointment change.
     */
    private fun subscribeOnChangeAppointmentState() = launchRx {
        appointmentObserverService.onChangeAppointmentStateSubject
            .compose(ioToMainComposer.observable())
            .subscribe {
                // The emitted value is ignored; any emission from the subject turns the badge on.
                _notificationMyNotes.value = true
            }
    }

    private fun subscribeOnMessageAssistantState() = launchRx {
        notificationsService.onAssistantExistenceChanged
            .compose(ioToMainComposer.observable())
            .subscribe {
                // The chat badge follows the emitted boolean, so a false emission clears it.
                _notificationChat.value = it
            }
    }

    /**
     * Location and notification permissions are requested together under one request code. The
     * result callback does nothing, so a denial changes nothing in this class.
     */
    private fun requestLocationPermissions() {
        androidPermissionsService.requestPermissions(
            requestCode = PERMISSIONS_REQUEST_CODE_LOCATION_AND_NOTIFICATION,
            onPermissionsResultsCallback = { _, _ -> },
            listOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.POST_NOTIFICATIONS,
            ),
        )
    }

    /**
     * The check runs only for an authorized user and is repeated after login. A failed request
     * hits the empty error handler, so no dialog appears.
     */
    private fun checkForAppUpdate() {
        if (userAuthorizationService.isAuthorized()) {
            launchRx {
                updateCheckRepository.getCheckUpdate()
                    .compose(ioToMainComposer.single())
                    .subscribe({ update ->
                        if (update.needUpdate) {
                            dialogsManager.showBasicDialog(
                                title = translationsRepository.findTranslationInCache("dialog.title"),
                                content = translationsRepository.findTranslationInCache("dialog.description"),
                                positiveActionTitle = translationsRepository.findTranslationInCache("dialog.update"),
                                negativeActionTitle = if (!update.forceUpdate) translationsRepository.findTranslationInCache("dialog.skip") else null,
                                force = update.forceUpdate,
                            ) { data -> if (data.action == MenuItemInfo.DEFAULT_ACTION_YES) _updateUrl.postValue(update.updateLink ?: "") }
                        }
                    }, {})
            }
        }
    }

    private fun subscribeOnAuthorizationComplete() = launchRx {
        loginByPhoneService.onAuthorizationCompleteSubject
            .compose(ioToMainComposer.observable())
            .subscribe {
                // The current menu is opened again with force set, so its content can be mapped
                // against the new authorization state. For example, PROFILE can switch from
                // Authorization to Settings.
                mainScreenContentService.openMenu(menu = mainScreenContentObservable.currentMenu.menu, force = true)
                _shopTabVisibility.value = shopRepository.isShopAvailable()
                _chatTabVisibility.value = chatAssistantRepository.isChatAvailable()
                // Chat data and the update check both depend on authorization, so they run again
                // here after tab visibility has been refreshed.
                loadChatData()
                checkForAppUpdate()
            }
    }

    /**
     * The load runs only when chat is available. Its result is dropped by ignoreElement, and a
     * failure only prints the stack trace.
     */
    private fun loadChatData() {
        if (chatAssistantRepository.isChatAvailable()) {
            launchRx {
                chatAssistantRepository.loadChatAssistantData()
                    .ignoreElement()
                    .compose(ioToMainComposer.completable())
                    .subscribe({}, { it.printStackTrace() })
            }
        }
    }

    /**
     * Content and the selected menu are set in the same callback, so the two values move together.
     */
    private fun subscribeOnMenuChanged() = launchRx {
        mainScreenContentObservable.onMainScreenMenuChangedSubject
            .compose(ioToMainComposer.observable())
            .subscribe{ menu ->
                _content.value = mapMenuToContent(menu)
                _selectedMenu.value = menu.menu
            }
    }

    /**
     * The when branches over every Menu value. PROFILE and MY_NOTES show an Authorization prompt
     * with cached translations to an anonymous user, and show their real screen to anyone else.
     */
    private fun mapMenuToContent(menu: MainScreenContentObservable.MenuData): Content {
        return when (menu.menu) {
            Menu.CHAT -> Chat
            Menu.DEV -> Dev
            Menu.PROFILE -> {
                if (userAuthorizationService.isAnonymAuthorized()) {
                    Authorization(
                        translationsRepository.findTranslationInCache("authorize.suggest.profile.title"),
                        translationsRepository.findTranslationInCache("authorize.suggest.setting.text")
                    )
                } else {
                    Settings
                }
            }
            Menu.MY_NOTES -> {
                if (userAuthorizationService.isAnonymAuthorized()) {
                    Authorization(
                        translationsRepository.findTranslationInCache("tab.bar.my.orders"),
                        translationsRepository.findTranslationInCache("authorize.suggest.my.order.text")
                    )
                } else {
                    MyNotes
                }
            }
            Menu.SIGN_UP -> SignUp
            // The cast is safe: if args is not ShopMainFragment.Arguments, the shop opens with a
            // null categoryId.
            Menu.SHOP -> Shop((menu.args as? ShopMainFragment.Arguments)?.categoryId)
        }
    }

    companion object {
        /**
         * Request code that identifies the combined location and notification permission request
         * in requestLocationPermissions.
         */
        private const val PERMISSIONS_REQUEST_CODE_LOCATION_AND_NOTIFICATION = 9999
    }
}
