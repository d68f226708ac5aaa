/*
 * A promo-code entry screen. Every edit to the code is sent to the view model, and the screen
 * draws what the view model reports back. Loading shows the check spinner. Content swaps that
 * spinner for a success or error icon. Two more observed values set whether the next button is
 * enabled and swap the button with its own loader. A next click hides the keyboard before the view
 * model is told.
 */
package ru.velnevan.app.ui.activate_product

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.showSoftwareKeyboard
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.EditTextWithTitleDrView
import ru.velnevan.app.views.LoaderDrView

class ActivateProductScreen : MvvmScreen<ViewModel>(R.layout.s_activate_product) {

    override val viewModel: ViewModel by viewModel()

    private val themeRepository: ThemeRepository by inject()

    /**
     * These nullable view references are filled in initView. Every later access uses ?. so a view
     * missing from the layout is skipped rather than crashing.
     */
    private var bBack: ImageView? = null
    private var etPromoCode: EditTextWithTitleDrView? = null
    private var ivCheckPromoCodeResult: ImageView? = null
    private var pbCheckPromoCode: LoaderDrView? = null
    private var bNext: TextView? = null
    private var pbNext: LoaderDrView? = null

    override fun initView(view: android.view.View) {
        bBack = view.findViewById(R.id.bBack)
        etPromoCode = view.findViewById(R.id.etPromoCode)
        bNext = view.findViewById(R.id.bNext)
        pbCheckPromoCode = view.findViewById(R.id.pbCheckPromoCode)
        ivCheckPromoCodeResult = view.findViewById(R.id.ivCheckPromoCodeResult)
        pbNext = view.findViewById(R.id.pbNext)

        bNext?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }

        // The field takes focus and opens the keyboard as soon as the screen is built. The watcher
        // then sends the whole current text after every edit, including an empty string when the
        // field is cleared.
        etPromoCode?.input?.run {
            requestFocus()
            showSoftwareKeyboard(this)
            addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.onPromoCodeChanged(s.toString())
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, before: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, after: Int) {}
            })
        }

        // The view model call is passed as the callback of hideSoftwareKeyboard instead of being
        // made directly.
        bNext?.setOnClickListener {
            hideSoftwareKeyboard {
                viewModel.onNextButtonClicked()
            }
        }

        // The view model has properties named like the screen's methods. The two setters below are
        // therefore qualified with this@ActivateProductScreen so they reach the screen and not
        // those properties.
        with(viewModel) {
            // The sealed ScreenState makes this when exhaustive. Loading and Content are the only
            // cases.
            observe(screenState) { screenState ->
                when (screenState) {
                    is ScreenState.Loading -> showCheckPromoCodeLoader()
                    is ScreenState.Content -> showCheckPromoCodeResult(screenState.item)
                }
            }

            // CloseScreen ends up in the same call as the back button.
            observe(screenEvent) { screenEvent ->
                when (screenEvent) {
                    is ScreenEvent.CloseScreen -> screensManager.closeTopScreen()
                }
            }

            observe(setNextButtonEnabled) { this@ActivateProductScreen.setNextButtonEnabled(it) }

            observe(setNextStepLoaderVisible) { this@ActivateProductScreen.setNextStepLoaderVisible(it) }
        }
    }

    /**
     * The earlier result icon is hidden so a stale tick or cross does not show while a new check
     * runs.
     */
    private fun showCheckPromoCodeLoader() {
        pbCheckPromoCode?.visible()
        ivCheckPromoCodeResult?.gone()
    }

    /**
     * The drawable is set before the animation so the icon is already correct when it appears. For
     * example, true shows ic_success. Both durations passed to goneAndShowAnimation are 150.
     */
    private fun showCheckPromoCodeResult(result: Boolean) {
        ivCheckPromoCodeResult?.setImageResource(
            if (result) {
                R.drawable.ic_success
            } else {
                R.drawable.ic_error
            }
        )

        goneAndShowAnimation(
            listOf(pbCheckPromoCode),
            listOf(ivCheckPromoCodeResult),
            150L,
            150L
        )

    }

    /**
     * Unlike the other display helpers, this one is public.
     */
    fun setNextButtonEnabled(enabled: Boolean) {
        bNext?.isEnabled = enabled
    }

    /**
     * When visible is true, bNext is hidden and pbNext is shown. When false, the swap goes the
     * other way. The observer never passes onAnimationComplete, so its default no-op is used.
     */
    private fun setNextStepLoaderVisible(
        visible: Boolean,
        onAnimationComplete: () -> Unit = {}
    ) {
        if (visible) {
            goneAndShowAnimation(
                listOf(bNext),
                listOf(pbNext),
                150L,
                150L,
                onAnimationComplete
            )
        } else {
            goneAndShowAnimation(
                listOf(pbNext),
                listOf(bNext),
                150L,
                150L,
                onAnimationComplete
            )
        }
    }

}
