/*
 * Shows the country picker as a bottom sheet with a close button, a search field and a list.
 * initView finds the views and forwards close taps and text changes to the Presenter. The
 * Presenter returns filtered widgets through showCountries. onCountrySelected is stored on the
 * presenter, so the handler a caller sets here is the one the presenter calls when a country is
 * tapped.
 */
package ru.velnevan.app.ui.select_country

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.countries.Country
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.dp
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatedEditTextDrView

class SelectCountryPopup : MvpBottomSheetFragment<Presenter>(), View {

    /**
     * Created on first access, so setting onCountrySelected before the sheet is shown also creates
     * the presenter.
     */
    override val presenter by lazy { Presenter(this) }
    override val contentLayoutId = R.layout.p_select_country

    var onCountrySelected: (Country) -> Unit
        get() = presenter.onCountrySelected
        set(value) {
            presenter.onCountrySelected = value
        }

    /**
     * Stays null until initView finds the view; before then, the safe calls that use it do
     * nothing.
     */
    private var bClose: DrImageView? = null
    private var etSearch: TranslatedEditTextDrView? = null
    private var rvCountries: ListWidget? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        etSearch = view.findViewById(R.id.etSearch)
        rvCountries = view.findViewById(R.id.rvCountries)

        bClose?.setOnClickListener {
            presenter.closeScreen()
        }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, including deletions, and sends the whole current text as the
            // phrase.
            override fun afterTextChanged(s: Editable?) {
                presenter.changeSearchPhrase(s.toString())
            }

        })
    }

    override fun applyTheme() {
        // If POLLAR1 is missing, the field keeps its layout background. If only COAL3 is missing,
        // the field gets a rounded fill with no outline.
        themeRepository.findColor(ColorCodes.POLLAR1)?.let { panelSearchColor ->
            etSearch?.apply {
                background = GradientDrawable().apply {
                    // The 10 dp radius is converted to pixels for this context.
                    cornerRadius = 10.dp(context).toFloat()
                    setColor(panelSearchColor)
                    // The fill is the sheet's white: the outline shows the field.
                    themeRepository.findColor(ColorCodes.COAL3)?.let { setStroke(1.dp(context), it) }
                }
            }
        }
    }

    override fun showCountries(list: List<WidgetItem>) {
        // Receives the full filtered list each time, not a set of changes.
        rvCountries?.setDataHideProgress(list)
    }

}
