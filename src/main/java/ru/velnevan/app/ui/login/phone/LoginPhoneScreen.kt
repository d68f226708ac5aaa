/*
 * Drives a phone-number login screen: initView binds and themes the views, puts an input mask on
 * the phone field, and connects clicks and keyboard actions to the view model. Each change to the
 * phone text goes through the mask listener to the view model, and a filled mask starts login.
 * View-model observers switch the mask when the country changes, show or hide the loader, block
 * input, toggle the next button and the newsletter row, and open the code screen. The active mask
 * listener is kept in a field so that each mask change replaces it.
 */
package ru.velnevan.app.ui.login.phone

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.suke.widget.SwitchButton

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.login.code.LoginCodeScreen
import ru.velnevan.app.ui.select_country.SelectCountryPopup
import ru.velnevan.app.ui.select_language.SelectLanguagePopup
import ru.velnevan.app.utils.changeCursorDrawable
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.utils.showSoftwareKeyboard
import ru.velnevan.app.utils.stripUnderlines

/**
 * Views are found in initView and kept in nullable fields, so every later access goes through a
 * safe call.
 */
class LoginPhoneScreen : MvvmScreen<ViewModel>(R.layout.s_login_phone) {
    override val viewModel: ViewModel by viewModel()
    private val themeRepository: ThemeRepository by inject()

    private var vgToolbar: ViewGroup? = null
    private var bBack: ImageView? = null
    private var tvSelectedLanguageLeft: TextView? = null
    private var tvSelectedLanguageRight: TextView? = null
    private var etPhone: EditText? = null
    private var tvCountry: TextView? = null
    private var vgNewsletter: ViewGroup? = null
    private var swNewsletter: SwitchButton? = null
    private var bNext: TextView? = null
    private var tvAgreements: TextView? = null
    /**
     * Unlike the other views this one is lateinit, so it must be assigned before changePhoneMask
     * runs, because changePhoneMask hides the loader; initView assigns it first.
     */
    private lateinit var pbLogin: View
    private var bPhone: ImageView? = null

    /**
     * Holds the mask listener currently attached to etPhone, so that changePhoneMask can detach it
     * before attaching another; otherwise two masks would format the same field.
     */
    private var phoneChangedMaskedListener: MaskedTextChangedListener? = null
    /**
     * Sends the field's formatted text, not extractedValue, to the view model. Only a filled mask
     * starts login, and it does so inside the block given to hideSoftwareKeyboard; a partly filled
     * mask only reports the text.
     */
    private val phoneChangedListener = object : MaskedTextChangedListener.ValueListener {
        override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
            if (maskFilled) {
                hideSoftwareKeyboard {
                    viewModel.onPhoneChanged(etPhone?.text.toString(), maskFilled)
                    viewModel.login()
                }
            } else {
                viewModel.onPhoneChanged(etPhone?.text.toString(), maskFilled)
            }
        }
    }

    @Suppress("MoveLambdaOutsideParentheses")
    override fun initView(view: View) {
        vgToolbar = view.findViewById(R.id.vgToolbar)
        bBack = view.findViewById(R.id.bBack)
        tvSelectedLanguageLeft = view.findViewById(R.id.tvSelectedLanguageLeft)
        tvSelectedLanguageRight = view.findViewById(R.id.tvSelectedLanguageRight)
        bPhone = view.findViewById(R.id.bPhone)
        etPhone = view.findViewById(R.id.etPhone)
        tvCountry = view.findViewById(R.id.tvCountry)
        tvAgreements = view.findViewById(R.id.tvAgreements)
        pbLogin = view.findViewById(R.id.pbLogin)
        vgNewsletter = view.findViewById(R.id.vgNewsletter)
        swNewsletter = view.findViewById(R.id.swNewsletter)
        bNext = view.findViewById(R.id.bNext)

        bNext?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)


        // The single empty state set matches every view state, so the background is always a
        // ripple tinted with the theme color at alpha 51 (255 * 0.2 = 51.0, truncated) over a
        // white rectangle with rounded corners of 4 dp.
        tvCountry?.apply {
            background = StateListDrawable().apply {
                addState(intArrayOf(), RippleDrawable(
                    ColorStateList.valueOf(
                        ColorUtils.setAlphaComponent(
                            themeRepository.findColor(
                                ColorCodes.LEAD2,
                                requireContext().getColorCompat(R.color.lead_2)
                            ),
                            (255 * 0.2f).toInt()
                        )
                    ),
                    GradientDrawable().apply {
                        this.cornerRadius = 4.dp(requireContext()).toFloat()
                        this.setColor(requireContext().getColorCompat(android.R.color.white))
                    },
                    null
                ))
            }
        }

        etPhone?.apply {
            val colorCursor = themeRepository.findColor(ColorCodes.LEAD2, context.getColorCompat(R.color.lead_2))
            val drawableCompat = context.getDrawableCompat(R.drawable.cursor_primary)
            // The tint is applied to the wrapped drawable, but the last let returns the drawable
            // as loaded, and that is what changeCursorDrawable receives.
            val cursorDrawable = drawableCompat
                .let { DrawableCompat.wrap(it) }
                .let { DrawableCompat.setTint(it, colorCursor) }
                .let { drawableCompat }

            changeCursorDrawable(cursorDrawable)
        }
        // Missing arguments or a missing key both give false, because null == true is false.
        val showBackButton = arguments?.getBoolean(ARG_SHOW_BACK_BUTTON, false) == true

        // With the back button shown, the language code is on the right; without it, the code is
        // on the left and the right label is gone.
        bBack?.goneIf(!showBackButton)
        tvSelectedLanguageLeft?.goneIf(showBackButton)
        tvSelectedLanguageRight?.goneIf(!showBackButton)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        tvSelectedLanguageLeft?.setOnClickListener { selectLanguage() }
        tvSelectedLanguageRight?.setOnClickListener { selectLanguage() }
        bPhone?.setOnClickListener { viewModel.showSupportPhones() }

        // Puts the default mask on the field before the view model sends a country-specific one;
        // this call also hides the loader.
        changePhoneMask(null, "")
        etPhone?.apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            // Done starts login whether or not the mask is filled, and returning true consumes the
            // action.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftwareKeyboard()
                    viewModel.login()
                    true
                } else {
                    false
                }
            }
            requestFocus()
            showSoftwareKeyboard(this)
        }

        tvCountry?.setOnClickListener { selectCountry() }

        tvAgreements?.movementMethod = LinkMovementMethod.getInstance()
        // The one-argument findColor can return null, so the resource color is the fallback.
        tvAgreements?.setLinkTextColor(
            themeRepository.findColor(ColorCodes.LEAD2)
                ?: view.context.getColorCompat(R.color.lead_2)
        )
        bNext?.setOnClickListener { viewModel.login() }

        swNewsletter?.setOnCheckedChangeListener { _, checked ->
            viewModel.setStatusSwitch(checked)
        }

        tvAgreements?.stripUnderlines()

        // Loading only animates the loader; Content rebuilds the mask and clears whatever number
        // was typed.
        observe(viewModel.screenState) { screenState ->
            when (screenState) {
                is ScreenState.Loading -> setLoginLoaderVisibility(screenState.visible)
                is ScreenState.Content -> changePhoneMask(screenState.phoneMask, screenState.phoneCode)
            }
        }
        observe(viewModel.screenEvent) { screenEvent ->
            when (screenEvent) {
                is ScreenEvent.LoginCode -> showLoginCodeScreen()
            }
        }
        observe(viewModel.setUiBlocked, ::setUiBlocked)
        observe(viewModel.refreshSelectedLanguage, ::refreshSelectedLanguage)
        observe(viewModel.setNextButtonEnabled, ::setNextButtonEnabled)
        observe(viewModel.setNewsAgreementsHidden, ::setNewsAgreementsHidden)
        observe(viewModel.refreshSelectCountry, ::refreshSelectCountry)
    }

    /**
     * Both directions animate over 150 ms, and onAnimationEnd is passed through to the animation
     * helper.
     */
    private fun setLoginLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit = {}) {
        if (visible) showAnimation(listOf(pbLogin), 150L, onAnimationEnd)
        else goneAnimation(listOf(pbLogin), 150L, onAnimationEnd)
    }

    /**
     * Only the phone field, the country picker, the support-phone button and the next button are
     * blocked; the back button, the language labels and the newsletter switch stay active.
     */
    private fun setUiBlocked(blocked: Boolean) {
        etPhone?.isEnabled = !blocked
        tvCountry?.isEnabled = !blocked
        bPhone?.isEnabled = !blocked
        bNext?.isEnabled = !blocked
    }

    private fun refreshSelectCountry(country: String) {
        tvCountry?.text = country
    }

    /**
     * The old listener is removed before the field is cleared, so the clearing passes through no
     * mask. The country code is then set after the new listener is attached, so it is formatted by
     * the new mask and reported to the view model through phoneChangedListener.
     */
    private fun changePhoneMask(mask: String?, countryCode: String) {
        etPhone?.let { editText ->
            phoneChangedMaskedListener?.let(editText::removeTextChangedListener)
            editText.setText("")
            phoneChangedMaskedListener = MaskedTextChangedListener(mask ?: DEFAULT_PHONE_MASK, editText, phoneChangedListener).also {
                editText.addTextChangedListener(it)
            }
            editText.setText(countryCode)
        }
        setLoginLoaderVisibility(false)
    }

    private fun refreshSelectedLanguage(code: String) {
        tvSelectedLanguageLeft?.text = code
        tvSelectedLanguageRight?.text = code
    }

    private fun setNextButtonEnabled(enabled: Boolean) {
        bNext?.isEnabled = enabled
    }

    /**
     * Only the view model's status changes here; the switch's checked state is left as it is, and
     * a hidden row sends nothing.
     */
    private fun setNewsAgreementsHidden(hidden: Boolean) {
        vgNewsletter?.goneIf(hidden)
        // When hidden is false, the status sent to the view model is true.
        if (!hidden) viewModel.setStatusSwitch(!hidden)
    }

    private fun selectLanguage() {
        screensManager.showScreen(SelectLanguagePopup())
    }

    /**
     * A picked country updates the label and then replaces the mask, which resets the field to
     * that country's phone code and drops any digits already typed.
     */
    private fun selectCountry() {
        screensManager.showScreen(
            SelectCountryPopup().apply {
                onCountrySelected = {
                    refreshSelectCountry(it.title)
                    changePhoneMask(it.phoneMask, it.phoneCode)
                }
            }
        )
    }

    private fun showLoginCodeScreen() {
        screensManager.showScreen(LoginCodeScreen())
    }

    companion object {
        private const val ARG_SHOW_BACK_BUTTON = "ARG_SHOW_BACK_BUTTON"
        /**
         * Used whenever no country mask is given: a plus sign followed by ten bracketed groups of
         * three digit slots.
         */
        private const val DEFAULT_PHONE_MASK = "+[000] [000] [000] [000] [000] [000] [000] [000] [000] [000]"

        /**
         * A freshly constructed screen has no arguments, so the elvis branch builds the bundle
         * that carries the back-button flag.
         */
        fun newInstance(showBackButton: Boolean = false): LoginPhoneScreen {
            return LoginPhoneScreen().apply {
                arguments = this.arguments ?: Bundle().apply {
                    putBoolean(ARG_SHOW_BACK_BUTTON, showBackButton)
                }
            }
        }
    }
}
