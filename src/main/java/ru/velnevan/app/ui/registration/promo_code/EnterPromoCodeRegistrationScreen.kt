/*
 * Fragment screen where the user enters a promo code during registration. It passes clicks and
 * text edits to the presenter, and the presenter calls back through the View methods to show check
 * progress, the check result and the next-step loader. Views are looked up in initView and kept in
 * nullable fields, so every later call uses safe calls and does nothing for a view that was not
 * found.
 */
package ru.velnevan.app.ui.registration.promo_code

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.EditTextWithTitleDrView
import ru.velnevan.app.views.LoaderDrView

class EnterPromoCodeRegistrationScreen : MvpFragment<Presenter>(), View {

    /**
     * Built on first access, with this fragment passed in as its view.
     */
    override val presenter: Presenter by lazy { Presenter(this) }

    override val layout: Int = R.layout.s_registration_enter_code

    private var bBack: ImageView? = null
    private var bPhone: ImageView? = null
    private var etPromoCode: EditTextWithTitleDrView? = null
    private var bNext: TextView? = null

    private var pbCheckPromoCode: LoaderDrView? = null
    private var ivCheckPromoCodeResult: ImageView? = null

    private var pbNext: LoaderDrView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        bPhone = view.findViewById(R.id.bPhone)
        etPromoCode = view.findViewById(R.id.etPromoCode)
        bNext = view.findViewById(R.id.bNext)

        pbCheckPromoCode = view.findViewById(R.id.pbCheckPromoCode)
        ivCheckPromoCodeResult = view.findViewById(R.id.ivCheckPromoCodeResult)

        pbNext = view.findViewById(R.id.pbNext)

        bBack?.setOnClickListener { presenter.closeScreen() }
        bPhone?.setOnClickListener { presenter.showSupportPhones() }
        etPromoCode?.input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The field title is set only while the text is non-empty; for an empty field null
                // is passed instead.
                etPromoCode?.setTitleTranslationCode(if (s.toString().isNotEmpty()) "selectregion.promocode" else null)
                presenter.onPromoCodeChanged(s.toString())
            }
        })
        // The presenter is called only from the callback given to hideSoftwareKeyboard, so the
        // next step starts after that helper runs it.
        bNext?.setOnClickListener { hideSoftwareKeyboard { presenter.onNextButtonClicked() } }
    }

    override fun applyTheme() {
        bNext?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    override fun showCheckPromoCodeLoader() {
        // The previous result icon is hidden when the loader appears, so an old result is not
        // shown during a new check.
        pbCheckPromoCode?.visible()
        ivCheckPromoCodeResult?.gone()
    }

    override fun showCheckPromoCodeResult(result: Boolean) {
        // The icon is set before it is animated in: true gives the success image, false gives the
        // error image.
        ivCheckPromoCodeResult?.setImageResource(if (result) R.drawable.ic_success else R.drawable.ic_error)
        goneAndShowAnimation(listOf(pbCheckPromoCode), listOf(ivCheckPromoCodeResult), 150, 150)
    }

    override fun setNextButtonEnabled(enabled: Boolean) {
        bNext?.isEnabled = enabled
    }

    override fun setNextStepLoaderVisible(visible: Boolean, onAnimationComplete: () -> Unit) {
        // True swaps the Next button for the loader, and false swaps it back. The callback goes to
        // the animation helper so the caller can continue once the swap is done.
        if (visible)
            goneAndShowAnimation(listOf(bNext), listOf(pbNext), 150, 150, onAnimationComplete)
        else
            goneAndShowAnimation(listOf(pbNext), listOf(bNext), 150, 150, onAnimationComplete)
    }

}
