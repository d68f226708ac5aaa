/*
 * Shows the phone confirmation screen and passes user input to its Presenter. Setup binds the
 * views, focuses the code field, opens the keyboard and reports every text change, so the
 * presenter can decide when to verify. The presenter drives the screen back through the View
 * methods. It puts the phone number in the toolbar, toggles a loader that blocks input, swaps the
 * resend button with the countdown timer and writes the code text.
 */
package ru.velnevan.app.ui.registration.confirm_phone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import android.view.ViewGroup
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeText
import ru.velnevan.app.models.data.theme.setThemeTint
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.utils.showSoftwareKeyboard
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.TranslatedEditTextDrView

class ConfirmPhoneRegistrationScreen :
    MvpFragment<Presenter>(), View {
    /**
     * Created lazily on first access, with this fragment as its view.
     */
    override val presenter: Presenter by lazy { Presenter(this) }

    override val layout = R.layout.s_registration_confirm_phone

    /**
     * These are filled in initView and used only through ?., so a view missing from the layout is
     * skipped silently.
     */
    private var bBack: DrImageView? = null
    private var etCode: TranslatedEditTextDrView? = null
    private var bResendCode: DrImageView? = null
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var vgSendCodeLoader: ViewGroup? = null
    private var tvTimer: TextView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        etCode = view.findViewById(R.id.etCode)
        bResendCode = view.findViewById(R.id.bResendCode)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        vgSendCodeLoader = view.findViewById(R.id.vgSendCodeLoader)
        tvTimer = view.findViewById(R.id.tvTimer)

        bBack?.setOnClickListener {
            presenter.closeScreen()
        }
        etCode?.let {
            it.requestFocus()
            showSoftwareKeyboard(this, it)
            // setText also fires this watcher, so a code restored through refreshCode reaches the
            // presenter like typed input and can start verification once complete.
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    presenter.onCodeChanged(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    /* do nothing */
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    /* do nothing */
                }

            })
        }
        bResendCode?.setOnClickListener {
            presenter.resendCodeClicked()
        }
    }

    override fun applyTheme() {
        bBack?.setThemeTint(themeRepository, ColorCodes.POLLAR6)
        tvToolbarTitle?.setThemeText(themeRepository, ColorCodes.POLLAR6)
        etCode?.setThemeText(themeRepository, ColorCodes.POLLAR6)
    }

    override fun refreshPhoneView(phone: String) {
        tvToolbarTitle?.setText(phone)
    }

    override fun setSendCodeLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit) {
        // Input is disabled before verification so the code cannot change during the request. The
        // loader is shown only inside hideSoftwareKeyboard's callback, and onAnimationEnd is
        // passed on to the animation so the caller can wait for it.
        if (visible) {
            etCode?.isEnabled = false
            hideSoftwareKeyboard {
                showAnimation(listOf(vgSendCodeLoader), onAnimationEndCallback = onAnimationEnd)
            }
        } else {
            // Re-enables input and hides the loader with an animation, passing onAnimationEnd to
            // it as well.
            etCode?.isEnabled = true
            goneAnimation(listOf(vgSendCodeLoader), onAnimationEndCallback = onAnimationEnd)
        }
    }

    /**
     * The button and the timer are mutually exclusive: true shows the button and hides the timer,
     * and false does the reverse.
     */
    override fun setResendCodeButtonVisibility(visible: Boolean) {
        bResendCode?.goneIf(!visible)
        tvTimer?.goneIf(visible)
    }

    override fun refreshCode(code: String) {
        etCode?.setText(code)
    }

    override fun setRefreshTime(text: String) {
        tvTimer?.text = text
    }
}
