/*
 * Drives the login step where the user types a code received by SMS: it binds the views, sends
 * every edit and button press to the view model, and redraws itself from the view model's
 * observable streams. The NavigateUp event leads to doExitLogin, which picks the next screen based
 * on whether the user is authorized and on the app flavor. Separately, SMS User Consent listening
 * starts in onCreate. A broadcast receiver is created and registered at the end of initView and
 * unregistered in onDestroy, so onDestroy depends on initView having run first.
 */
package ru.velnevan.app.ui.login.code

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.gms.auth.api.phone.SmsRetriever

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.sms.SmsBroadcastReceiver
import ru.velnevan.app.models.services.sms.SmsBroadcastReceiverListener
import ru.velnevan.app.ui.MainActivity
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.profile_check.ProfileCheckRegistrationScreen
import ru.velnevan.app.ui.registration.promo_code.EnterPromoCodeRegistrationScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.changeCursorDrawable
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.logD
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.utils.showSoftwareKeyboard

/**
 * ViewModel is not imported, so it resolves to the type of that name in this same package.
 */
class LoginCodeScreen : MvvmScreen<ViewModel>(R.layout.s_login_code) {

    companion object {
        /**
         * Log tag for the debug lines that report whether consent listening started.
         */
        const val SMS_USER_CONSENT = "SMS_USER_CONSENT"
    }

    override val viewModel: ViewModel by viewModel<ViewModel>()

    private val userAuthorizationService: UserAuthorizationService by inject()
    private val flavorsProvider: FlavorsProvider by inject()

    /**
     * Assigned only in registerToSmsBroadcastReceiver. If initView never ran, reading it in
     * onDestroy throws UninitializedPropertyAccessException.
     */
    private lateinit var smsBroadcastReceiver: SmsBroadcastReceiver

    /**
     * View references are filled in initView, and each use goes through ?., so a view missing from
     * the layout is skipped rather than crashing.
     */
    private var tvToolbarTitle: TextView? = null
    private var bBack: ImageView? = null
    private var bPhone: ImageView? = null
    private var etCode: EditText? = null
    private var bResendCode: TextView? = null
    private var vgSendCodeLoader: ViewGroup? = null
    private var tvNoCall: TextView? = null
    private var tvTitle: TextView? = null
    private var tvTimer: TextView? = null

    override fun initView(view: View) {
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        bBack = view.findViewById(R.id.bBack)
        bPhone = view.findViewById(R.id.bPhone)
        etCode = view.findViewById(R.id.etCode)
        bResendCode = view.findViewById(R.id.bResendCode)
        vgSendCodeLoader = view.findViewById(R.id.vgSendCodeLoader)
        tvNoCall = view.findViewById(R.id.tvNoCall)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvTimer = view.findViewById(R.id.tvTimer)
        tvToolbarTitle?.setOnClickListener { viewModel.onPhoneClicked() }
        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        bPhone?.setOnClickListener { viewModel.showSupportPhones() }
        etCode?.apply {
            // Tints the cursor drawable with the LEAD2 theme color before installing it as the
            // cursor.
            val color = ColorUtils.findColor(context, ColorCodes.LEAD2)
            val drawable = context.getDrawableCompat(R.drawable.cursor_primary)
            val tintDrawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(tintDrawable, color)
            changeCursorDrawable(drawable)
            // Focus and the keyboard are requested at once so the user can start typing the code
            // without tapping the field.
            requestFocus()
            showSoftwareKeyboard(this)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Every edit resets the text to COAL6, so a color pushed through textColor
                    // lasts only until the next change. setText from setCode also fires this
                    // watcher, so codes set by the view model come back through onCodeChanged.
                    setCodeInputTextColor(ColorUtils.findColor(context, ColorCodes.COAL6))
                    viewModel.onCodeChanged(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }
        bResendCode?.setOnClickListener { viewModel.resendCode() }
        // Content reuses the loader: its checkCode flag decides whether the loader overlay is
        // shown while the code is being checked.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> setSendCodeLoaderVisibility(it.visible)
                is ScreenState.Content -> setSendCodeLoaderVisibility(it.checkCode)
                is ScreenState.TextChange -> setTextChange(it.title, it.resentCodeText)
                is ScreenState.ButtonVisibility -> setResendCodeButtonVisibility(it.visible, it.textChange)
            }
        }
        observe(viewModel.screenEvents) {
            when (it) {
                is ScreenEvent.NavigateUp -> {
                    doExitLogin()
                }
            }
        }
        observe(viewModel.toolbarTitle) { refreshToolbarTitle(it) }
        observe(viewModel.refreshTime) { setRefreshTime(it) }
        observe(viewModel.setCode) { setCode(it) }
        observe(viewModel.textColor) { setCodeInputTextColor(it) }
        // Registered last, after every observer is attached; this also sets the lateinit receiver
        // field.
        registerToSmsBroadcastReceiver()
    }

    private fun refreshToolbarTitle(title: String) {
        tvToolbarTitle?.text = title
    }

    /**
     * updateTimer runs when the show or hide animation ends. No caller here passes it, so it stays
     * a no-op. The keyboard is hidden only when the loader appears.
     */
    private fun setSendCodeLoaderVisibility(isVisible: Boolean, updateTimer: () -> Unit = {}) {
        if (isVisible) {
            hideSoftwareKeyboard()
            showAnimation(listOf(vgSendCodeLoader), onAnimationEndCallback = updateTimer)
        } else {
            goneAnimation(listOf(vgSendCodeLoader), onAnimationEndCallback = updateTimer)
        }
    }

    /**
     * bResendCode and tvTimer get opposite flags, so they switch as a pair: a visible resend
     * button goes with a hidden timer, and the reverse. tvNoCall follows codeChanged on its own.
     */
    private fun setResendCodeButtonVisibility(isVisible: Boolean, codeChanged: Boolean) {
        tvNoCall?.goneIf(codeChanged)
        bResendCode?.goneIf(!isVisible)
        tvTimer?.goneIf(isVisible)
    }

    private fun setTextChange(title: String, resentCodeText: String) {
        tvTitle?.text = title
        bResendCode?.text = resentCodeText
    }

    private fun setCodeInputTextColor(color: Int) {
        etCode?.setTextColor(color)
    }

    private fun setRefreshTime(value: String) {
        tvTimer?.text = value
    }

    private fun setCode(value: String) {
        etCode?.setText(value)
    }

    //region Sms User Consent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startSmsUserConsent()
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.unregisterReceiver(smsBroadcastReceiver)
    }

    /**
     * A null sender address asks Play services to listen for a matching message from any sender.
     * Both outcomes are only logged, and a failure leaves the receiver registered but with nothing
     * to deliver.
     */
    private fun startSmsUserConsent() {
        SmsRetriever.getClient(requireActivity()).also {
            it.startSmsUserConsent(null)
                .addOnSuccessListener {
                    logD(SMS_USER_CONSENT, "LISTENING_SUCCESS")
                }
                .addOnFailureListener {
                    logD(SMS_USER_CONSENT, "LISTENING_FAILURE")
                }
        }
    }

    private fun registerToSmsBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()

        smsBroadcastReceiver.smsBroadcastReceiverListener = object :
            SmsBroadcastReceiverListener {
            // The consent intent is launched from the hosting activity with REQ_USER_CONSENT, so
            // the activity, not this screen, receives the result.
            override fun onSuccess(intent: Intent?) {
                activity?.startActivityForResult(intent, MainActivity.REQ_USER_CONSENT)
            }

            // Failures from the receiver are ignored, and the user can still type the code by
            // hand.
            override fun onFailure() {}
        }

        // SEND_PERMISSION limits delivery to broadcasters that hold Play services' permission, so
        // other apps cannot trigger this receiver.
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        context?.registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    //endregion

    private fun doExitLogin() {
        // Authorized users go to PIN creation. Non-OMS flavors pop back through LoginPhoneScreen,
        // while OMS clears the whole stack.
        if (userAuthorizationService.isAuthorized()) {
            if (flavorsProvider.getFlavor() != Flavor.OMS) {
                screensManager.closeUntil(LoginPhoneScreen::class.java, inclusive = true)
                screensManager.showScreen(CreatePinCodeScreen())
            } else {
                screensManager.resetStackAndShowScreen(CreatePinCodeScreen())
            }
        } else {
            // Unauthorized users go to registration. DOCTOR_NEAR pops back through
            // LoginPhoneScreen, FRANCHISE pops only through this screen and keeps the phone screen
            // beneath, and every other flavor closes just the top screen before opening promo code
            // entry.
            when (flavorsProvider.getFlavor()) {
                Flavor.DOCTOR_NEAR -> {
                    screensManager.closeUntil(LoginPhoneScreen::class.java, inclusive = true)
                    screensManager.showScreen(ProfileCheckRegistrationScreen())
                }
                Flavor.FRANCHISE -> {
                    screensManager.closeUntil(LoginCodeScreen::class.java, inclusive = true)
                    screensManager.showScreen(ProfileCheckRegistrationScreen())
                }
                else -> {
                    screensManager.closeTopScreen()
                    screensManager.showScreen(EnterPromoCodeRegistrationScreen())
                }
            }
        }
    }
}
