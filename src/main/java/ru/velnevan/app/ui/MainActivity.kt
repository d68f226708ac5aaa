/*
 * The single activity that hosts the app's screens and call UI. On creation it hands itself to the
 * injected services that need an activity, registers their lifecycle observers, opens Rx
 * subscriptions and shows the splash screen. Intents go through resolveIntent: ones carrying call
 * settings drive the call flow, and all others go to the deep-link and push resolvers. The launch
 * intent waits for the first PIN confirmation, while intents delivered through onNewIntent are
 * resolved at once. Activity and permission results are forwarded to the pickers and the
 * permissions service, and an SMS consent result is turned into a login code.
 */
package ru.velnevan.app.ui

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.FirebaseService
import ru.velnevan.app.base.BackPressedHandler
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.DialogsManagerImpl
import ru.velnevan.app.base.files.FilePicker
import ru.velnevan.app.base.files.FilePickerImpl
import ru.velnevan.app.base.photo_picker.PhotoPicker
import ru.velnevan.app.base.photo_picker.PhotoPickerImpl
import ru.velnevan.app.base.photo_picker.camera.CameraPhotoPicker
import ru.velnevan.app.base.photo_picker.camera.CameraPhotoPickerImpl
import ru.velnevan.app.base.photo_picker.gallery.GalleryPhotoPicker
import ru.velnevan.app.base.photo_picker.gallery.GalleryPhotoPickerImpl
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.base.screens_manager.ScreensManagerImpl
import ru.velnevan.app.models.data.queue.CallFlag
import ru.velnevan.app.models.data.queue.CallSettings
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.models.services.activities.StartActivitiesManagerImpl
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.boimetric.BiometricService
import ru.velnevan.app.models.services.boimetric.BiometricServiceImpl
import ru.velnevan.app.models.services.call.CallService
import ru.velnevan.app.models.services.call.CallServiceImpl
import ru.velnevan.app.models.services.deeplinks.DeepLinkResolver
import ru.velnevan.app.models.services.download_file.DownloadFileService
import ru.velnevan.app.models.services.files.OpenFileService
import ru.velnevan.app.models.services.files.OpenFileServiceImpl
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificator
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.models.services.permissions.AndroidPermissionsServiceImpl
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.models.services.pin_code.PinCodeServiceImpl
import ru.velnevan.app.models.services.push_messages.PushMessagesResolver
import ru.velnevan.app.models.services.rate_complete_consultation.RateCompleteConsultationService
import ru.velnevan.app.models.services.speaker.SpeakerService
import ru.velnevan.app.models.services.theme.ThemeService
import ru.velnevan.app.models.services.translate.TranslateService
import ru.velnevan.app.ui.call.CallScreen
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.ui.incoming_call.IncomingCallScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.splash.SplashScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.getNotificationsManager
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard

class MainActivity : AppCompatActivity(), ActivityView {

    companion object {
        /**
         * Request code that onActivityResult matches to read an SMS consent result.
         */
        const val REQ_USER_CONSENT = 100
        const val CALL_SETTINGS = "CALL_SETTINGS"
        const val INCOMING_CALL_SCREEN = "INCOMING_CALL_SCREEN"
        const val REQUEST_PERMISSIONS_INCOMING_CALL = 9001

        /**
         * The CallSettings put under CALL_SETTINGS is read back with getSerializableExtra in
         * resolveIntent, which sends such intents to incomingCall instead of the deep-link
         * resolver.
         */
        fun generateStartCallIntent(context: Context, callSettings: CallSettings): Intent {
            return Intent(context, MainActivity::class.java)
                .putExtra(CALL_SETTINGS, callSettings)
        }
    }

    /**
     * False for an instance created by onCreate, and true once an intent arrives through
     * onNewIntent. rejectCall uses it to choose between moving the task to the back and finishing
     * it.
     */
    private var appHas = false

    /**
     * Resolved lazily through Koin. Several of these are cast to their Impl classes in onCreate
     * and the result callbacks, so each binding must be that exact implementation or the cast
     * throws.
     */
    private val composer: Composer by inject()
    private val screensManager: ScreensManager by inject()
    private val androidPermissionsService: AndroidPermissionsService by inject()
    private val dialogsManager: DialogsManager by inject()
    private val pinCodeService: PinCodeService by inject()
    private val startActivitiesManager: StartActivitiesManager by inject()
    private val photoPicker: PhotoPicker by inject()
    private val userAuthorizationService: UserAuthorizationService by inject()
    private val callService: CallService by inject()
    private val rateCompleteConsultationService: RateCompleteConsultationService by inject()
    private val deepLinkResolver: DeepLinkResolver by inject()
    private val translateService: TranslateService by inject()
    private val notificationsService: NotificationsService by inject()
    private val cameraPhotoPicker: CameraPhotoPicker by inject()
    private val galleryPhotoPicker: GalleryPhotoPicker by inject()
    private val filePicker: FilePicker by inject()
    private val speakerService: SpeakerService by inject()
    private val downloadFileService: DownloadFileService by inject()
    private val openFileService: OpenFileService by inject()
    private val themeService: ThemeService by inject()
    private val pushMessagesResolver: PushMessagesResolver by inject()
    private val biometricService: BiometricService by inject()
    private val loginByPhoneService: LoginByPhoneService by inject()
    private val incomingCallNotificator: IncomingCallNotificator by inject()

    /**
     * Collects every subscription opened in this activity, so that all of them are dropped
     * together in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseService.appOpen()

        appHas = false

        // The layout is set before the services are initialised, so the container ids handed to
        // them below exist in this activity's view hierarchy.
        setContentView(R.layout.a_main)

        makeStatusBarLight()

        //init simpleService
        (dialogsManager as DialogsManagerImpl).init(this)
        (screensManager as ScreensManagerImpl).init(this, R.id.vgScreensContainer, R.id.vgPinCodeWallContainer)
        (androidPermissionsService as AndroidPermissionsServiceImpl).init(this)
        (startActivitiesManager as StartActivitiesManagerImpl).init(this)
        (photoPicker as PhotoPickerImpl).init(this, R.id.vgScreensContainer)
        (callService as CallServiceImpl).init(this, R.id.vgIncomingCallContainer)
        (cameraPhotoPicker as CameraPhotoPickerImpl).init(this)
        (galleryPhotoPicker as GalleryPhotoPickerImpl).init(this)
        (filePicker as FilePickerImpl).init(this)
        (openFileService as OpenFileServiceImpl).init(this)
        (biometricService as BiometricServiceImpl).init(this)
        (pinCodeService as PinCodeServiceImpl).onCreate()

        // add lifeCycleObserver
        lifecycle.addObserver(pinCodeService.lifecyclePinCodeServiceObserver)
        // Each observer follows this activity's lifecycle from here on. They are added only after
        // the services have been initialised above.
        lifecycle.addObserver(rateCompleteConsultationService.lifecycleRateCompleteServiceObserver)
        lifecycle.addObserver(translateService.lifecycleTranslateServiceObserver)
        lifecycle.addObserver(notificationsService.lifecycleNotificationsServiceObserver)
        lifecycle.addObserver(callService.lifecycleCallServiceObserver)
        lifecycle.addObserver(speakerService.lifecycleSpeakerServiceObserver)
        lifecycle.addObserver(downloadFileService.lifecycleDownloadFileServiceObserver)
        lifecycle.addObserver(themeService.lifecycleThemeServiceObserver)

        // Requested at every creation, but only on API levels below 29.
        requestPermissionsForIncomingCallScreen()

        // The subscriptions are opened before the splash screen is shown, so no logout, PIN or
        // call event emitted after that is missed.
        subscribeOnUserLoggedOut()
        // Holds on to the intent that created the activity and resolves it the first time the PIN is
        // confirmed. Intents that arrive later through onNewIntent are resolved at once instead.
        subscribeOnPinCodeEntered(intent)
        subscribeOnCallChanged()

        //start app
        screensManager.resetStackAndShowScreen(SplashScreen())

    }

    /**
     * Sets appHas before resolving, so a reject triggered by this intent sees the activity as
     * already running. There is no wait for the PIN here, unlike the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        appHas = true

        resolveIntent(intent)
    }

    override fun onDestroy() {
        // Disposing first stops the subscriptions from touching screens or views while the
        // activity is torn down.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Only the request code reaches the permissions service. The granted or denied results
     * themselves are not passed on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        (androidPermissionsService as AndroidPermissionsServiceImpl).onPermissionsResult(requestCode)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        // Glide's headless request-manager fragments are skipped, so that the topmost real screen
        // is the one asked to handle back.
        val fragment = if (fragmentManager.fragments.isNotEmpty())
            fragmentManager.fragments.last { it !is SupportRequestManagerFragment }
        else null
        // A handler that returns true consumes the press. Any other case falls through to the
        // default back behaviour.
        if (fragment !is BackPressedHandler)
            super.onBackPressed()
        else if (!fragment.onBackPressed())
            super.onBackPressed()
    }

    /**
     * Every result is forwarded to all four pickers, whatever the request code, before the SMS
     * consent check below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (photoPicker as PhotoPickerImpl).onActivityResult(requestCode, resultCode, data)
        (cameraPhotoPicker as CameraPhotoPickerImpl).onActivityResult(requestCode, resultCode)
        (galleryPhotoPicker as GalleryPhotoPickerImpl).onActivityResult(requestCode, resultCode, data)
        (filePicker as FilePickerImpl).onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQ_USER_CONSENT && resultCode == Activity.RESULT_OK && data != null) {
            val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            // fetchVerificationCode never returns null. A message without four consecutive digits
            // yields "", and that value is not emitted.
            val code = message?.let { fetchVerificationCode(it) }
            // For example, a message reading "code 58213" matches the first four digits and emits
            // "5821".
            if (!code.isNullOrEmpty()) {
                loginByPhoneService.onCodeCompleteSubject.onNext(code)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On API 23 and above, the light-status-bar flag is ORed into the existing flags, so other
     * visibility flags are kept, and the background is set to white to match the dark icons.
     */
    private fun makeStatusBarLight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.WHITE
        }
    }

    /**
     * Each logout clears the whole screen stack and starts again from the splash screen.
     */
    private fun subscribeOnUserLoggedOut() {
        compositeDisposable.add(
            userAuthorizationService.onUserLoggedOutSubject
                .compose(composer.observable())
                .subscribe {
                    screensManager.resetStackAndShowScreen(SplashScreen())
                }
        )
    }

    private fun fetchVerificationCode(message: String): String {
        // Only the first run of four digits is taken. Longer digit runs are cut to their first
        // four digits.
        return Regex("(\\d{4})").find(message)?.value ?: ""
    }

    private fun requestPermissionsForIncomingCallScreen() {
        // The callback ignores the outcome, so nothing here depends on whether the overlay
        // permission is granted.
        if (Build.VERSION.SDK_INT < 29) {
            androidPermissionsService
                .requestPermissions(
                    REQUEST_PERMISSIONS_INCOMING_CALL,
                    { _, _ -> },
                    listOf(
                        Manifest.permission
                            .SYSTEM_ALERT_WINDOW
                    )
                )
        }
    }

    /**
     * The subscription lives in compositeDisposable. If the activity is destroyed before any
     * confirmation, the captured intent is never resolved.
     */
    private fun subscribeOnPinCodeEntered(intent: Intent) {
        compositeDisposable.add(
            pinCodeService.onPinCodeConfirmedSubject
                .take(1)
                .compose(composer.observable())
                .subscribe {
                    resolveIntent(intent)
                }
        )
    }

    /**
     * Call settings take precedence. Without them, the same intent goes to the deep-link resolver
     * and then, if it has extras, to the push resolver. A null intent is ignored.
     */
    private fun resolveIntent(intent: Intent?) {
        if (intent != null) {
            if (intent.hasExtra(CALL_SETTINGS)) {
                val callSettings = intent.getSerializableExtra(CALL_SETTINGS)
                // The cast throws if the CALL_SETTINGS extra holds anything other than
                // CallSettings.
                incomingCall(callSettings as CallSettings)
            } else {
                deepLinkResolver.resolve(intent)

                intent.extras?.let { pushMessagesResolver.resolve(it) }
            }
        }
    }

    /**
     * Copies the call's media flags into callService first. Muted is the inverse of micEnabled, so
     * micEnabled = false gives muted = true.
     */
    private fun incomingCall(callSettings: CallSettings) {
        callService.callSettings = callSettings
        callService.muted = !callSettings.micEnabled
        callService.cameraEnabled = callSettings.cameraEnabled
        callService.speakerEnabled = callSettings.speakerEnabled
        // The stack is reset only when no fragment is tagged with MainScreen's class name, so an
        // existing main screen and whatever is above it survive.
        if (supportFragmentManager.findFragmentByTag(MainScreen::class.java.name) == null) {
            screensManager.resetStackAndShowScreen(MainScreen())
        }
        // The PIN screen is raised before any call UI is shown for this intent.
        if (pinCodeService.checkIsNeedEnterPinCode()) {
            pinCodeService.showPinCodeScreen()
        }
        // CALL shows the incoming-call screen. CALL_ANSWER dismisses the notification, then opens
        // the chat and places the call screen over it. REJECT dismisses the notification and runs
        // the reject path. Any other variant only updates callService and the screens above.
        when (callSettings.callVariant) {
            CallFlag.CALL -> {
                showCall(callSettings)
            }
            CallFlag.CALL_ANSWER -> {
                incomingCallNotificator.endNotification()
                showChat(callSettings)
                answerCall(callSettings)
            }
            CallFlag.REJECT -> {
                incomingCallNotificator.endNotification()
                rejectCall()
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Hides the keyboard and pushes the chat for this call's chatId and orderId, tagged with
     * ChatScreen's class name.
     */
    private fun showChat(callSettings: CallSettings) {
        hideSoftwareKeyboard()

        screensManager.showScreen(
            ChatScreen.newInstance(
                callSettings.chatId,
                callSettings.orderId
            ), tag = ChatScreen::class.java.name
        )
    }

    /**
     * Replaces whatever is in the incoming-call container and adds the change to the back stack,
     * so back pops it. Allowing state loss lets the commit run even after the activity state has
     * been saved.
     */
    private fun showCall(callSettings: CallSettings) {
        hideSoftwareKeyboard()
        supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(
                R.id.vgIncomingCallContainer,
                IncomingCallScreen.newInstance(callSettings.orderId, callSettings),
                INCOMING_CALL_SCREEN
            )
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * commitNow removes the fragment synchronously, so the container is already empty before
     * answerCall queues its replace.
     */
    private fun closeIncomingCallScreen() {
        supportFragmentManager.findFragmentByTag(INCOMING_CALL_SCREEN)?.let { fragment ->
            supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .remove(fragment)
                .commitNowAllowingStateLoss()
        }
    }

    /**
     * Cancels the notification with id 1001, ends the incoming-call notification and closes the
     * incoming-call screen. With the keyguard locked, a running instance moves to the back and a
     * fresh one finishes. With the keyguard unlocked, only a fresh instance finishes.
     */
    override fun rejectCall() {
        getNotificationsManager(this)
            .cancel(1001)

        incomingCallNotificator.endNotification()
        closeIncomingCallScreen()

        when (val service = getSystemService(Context.KEYGUARD_SERVICE)) {
            is KeyguardManager -> {
                if (service.isKeyguardLocked) {
                    if (appHas)
                        moveTaskToBack(true)
                    else
                        finishAndRemoveTask()
                } else {
                    if (!appHas) finishAndRemoveTask()
                }
            }
        }
    }

    /**
     * The call screen is tagged with its class name and is not added to the back stack. The plain
     * commit runs asynchronously, after the synchronous removal in closeIncomingCallScreen.
     */
    private fun answerCall(callSettings: CallSettings) {
        closeIncomingCallScreen()
        supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(
                R.id.vgIncomingCallContainer,
                CallScreen.newInstance(callSettings.orderId, callSettings.chatId),
                CallScreen::class.java.name
            )
            .commit()
    }

    /**
     * Same chat-then-call sequence as the CALL_ANSWER branch, but the incoming-call notification
     * is not ended here.
     */
    override fun answerCallView(callSettings: CallSettings) {
        showChat(callSettings)
        answerCall(callSettings)
    }

    /**
     * Does nothing when the bar view is absent from the current layout. When it is shown, the
     * status bar takes the LEAD2 colour, and tapping the bar reopens the chat of the call settings
     * held in callService, if there are any.
     */
    private fun showCallBar(isShow: Boolean) {
        findViewById<View>(R.id.textIncomingCallBar)?.let { view ->
            view.goneIf(!isShow)
            changeStatusBarColor(isShow)
            when {
                isShow -> {
                    changeStatusBarColor(ColorUtils.findColor(view.context, ColorCodes.LEAD2))
                    view.setOnClickListener {
                        callService.callSettings?.let { callSettings ->
                            showChat(callSettings)
                        }
                    }
                }
            }
        }
    }

    /**
     * The value is written straight to statusBarColor, so callers must pass a colour value rather
     * than a resource id.
     */
    private fun changeStatusBarColor(colorId: Int) {
        window?.statusBarColor = colorId
    }

    /**
     * True resets every system UI visibility flag to 0, which also clears the light-status-bar
     * flag. False restores that flag and the white background, as makeStatusBarLight does. Both
     * branches apply only on API 23 and above.
     */
    private fun changeStatusBarColor(isDarkStatusBarIcons: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDarkStatusBarIcons) {
                window?.decorView?.systemUiVisibility = 0
            } else {
                window?.decorView?.systemUiVisibility =
                    window?.decorView?.systemUiVisibility!! or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window?.statusBarColor = Color.WHITE
            }
        }
    }

    /**
     * Each emission shows or hides the call bar and recolours the status bar to match.
     */
    private fun subscribeOnCallChanged() {
        compositeDisposable.add(
            callService.onSnackBarStateChangedSubject
                .compose(composer.observable())
                .subscribe { isShow -> showCallBar(isShow) }
        )
    }
}
