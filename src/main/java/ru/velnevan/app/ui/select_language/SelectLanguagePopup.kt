/*
 * Bottom-sheet screen that lists languages with a search field and a loader, acting as the View
 * for Presenter. initView binds the widgets and forwards every text change to the presenter. The
 * presenter filters the languages and sends the rows back through refreshLanguages, and close taps
 * also go to the presenter. While a language change runs, the presenter drives the loader through
 * setChangeLanguageLoaderVisibility.
 */
package ru.velnevan.app.ui.select_language

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatedEditTextDrView

class SelectLanguagePopup : MvpBottomSheetFragment<Presenter>(), View {

    /**
     * Created lazily on first access, with this fragment as its view.
     */
    override val presenter: Presenter by lazy { Presenter(this) }

    private var bClose: DrImageView? = null
    private var etSearch: TranslatedEditTextDrView? = null
    private var rvLanguages: ListWidget? = null
    private var pbLoader: LoaderDrView? = null

    override val contentLayoutId: Int =
        R.layout.p_select_language

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        etSearch = view.findViewById(R.id.etSearch)
        rvLanguages = view.findViewById(R.id.rvLanguages)
        pbLoader = view.findViewById(R.id.pbLoader)

        bClose?.setOnClickListener { presenter.closeScreen() }
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires after every edit, so the list is filtered again on each keystroke; the
                // presenter ignores text that has not changed.
                presenter.changeSearchPhrase(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun applyTheme() {
        // The rounded search background is applied only when POLLAR1 exists in the theme;
        // otherwise the field keeps whatever background it already had.
        themeRepository.findColor(ColorCodes.POLLAR1)?.also { pollar1Color ->
            etSearch?.background = GradientDrawable()
                .apply {
                    // Corner radius of 10 through the dp helper, passed as a float.
                    cornerRadius = 10.dp(context).toFloat()
                    setColor(pollar1Color)
                    // The fill is the sheet's white: the outline shows the field.
                    themeRepository.findColor(ColorCodes.COAL3)?.let { setStroke(1.dp(context), it) }
                }
        }
    }

    override fun refreshLanguages(list: List<WidgetItem>) {
        rvLanguages?.setDataHideProgress(list)
    }

    override fun isFullScreen(): Boolean = true

    override fun setChangeLanguageLoaderVisibility(
        visible: Boolean,
        onAnimationComplete: () -> Unit,
    ) {
        // Only pbLoader is animated: showing it hides nothing and hiding it shows nothing, and the
        // callback runs when the animation ends.
        goneAndShowAnimation(
            goneViews = if (visible) emptyList() else listOf(pbLoader),
            visibleViews = if (visible) listOf(pbLoader) else emptyList(),
            onAnimationEndCallback = onAnimationComplete
        )
    }
}
