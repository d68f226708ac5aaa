/*
 * Shows a searchable list of analyses with a basket bar, using a ViewModel built from the id and
 * title in the arguments. initView finds the views, forwards search text and basket taps to the
 * ViewModel, and observes screen state for the list, price and its text for the bar, and an empty
 * flag.
 */
package ru.velnevan.app.ui.analyzes

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.SearchInputDrView
import ru.velnevan.app.views.TranslatableTextDrView

class AnalyzesScreen : MvvmScreen<ViewModel>(R.layout.s_analyzes), KoinComponent {

    companion object {
        private const val ARG_ID = "ARG_ID"
        private const val ARG_TITLE = "ARG_TITLE"

        /**
         * Puts id and title into arguments under the keys that the lazy fields read back.
         */
        fun newInstance(id: Long, title: String?): AnalyzesScreen = AnalyzesScreen().apply {
            arguments = bundleOf(
                ARG_ID to id,
                ARG_TITLE to title
            )
        }
    }

    /**
     * requireArguments throws if no bundle was set, so build the screen through newInstance.
     */
    private val analysisId: Long by lazy { requireArguments().getLong(ARG_ID) }
    private val toolbarTitle: String? by lazy { requireArguments().getString(ARG_TITLE) }

    /**
     * Koin passes analysisId and toolbarTitle to the ViewModel in that order, which reads both
     * lazy values on first access.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(analysisId, toolbarTitle) }
    private val translationsRepository: TranslationsRepository by inject()

    private var recyclerWidget: ListWidget? = null
    private var etSearch: SearchInputDrView? = null
    private var bButton: LinearLayout? = null
    private var vBForm: LinearLayout? = null
    private var bBack: DrImageView? = null
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var tvPrice: TranslatableTextDrView? = null
    private var emptyData: TranslatableTextDrView? = null

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        etSearch = view.findViewById(R.id.etSearch)
        recyclerWidget = view.findViewById(R.id.recyclerWidget)
        emptyData = view.findViewById(R.id.emptyData)
        vBForm = view.findViewById(R.id.vBForm)
        bButton = view.findViewById(R.id.bBasket)
        tvPrice = view.findViewById(R.id.tvPrice)

        // Every text change, including clearing to an empty string, is forwarded as the new search
        // phrase.
        etSearch?.addTextChangedListener { viewModel.changeSearchPhrase(it.toString()) }
        bButton?.setOnClickListener { viewModel.showScreenBasket() }
        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        tvToolbarTitle?.text = toolbarTitle
        etSearch?.setHint(translationsRepository.findTranslationInCache("group.analyse.title"))

        with(viewModel) {
            observe(screenState) {
                when (it) {
                    is ScreenState.Loading -> handleScreenStateLoading()
                    is ScreenState.Content -> showContent(it.items)
                }
            }
            observe(price, ::setPrice)
            observe(priceFormat, ::setPriceFormat)
            observe(showEmptyText, ::showEmpty)
        }
    }

    /**
     * Toggles the empty message and the basket bar in opposite directions: emptyData gets the
     * negated flag and vBForm gets the flag itself.
     */
    private fun showEmpty(isEmpty: Boolean) {
        emptyData?.goneIf(!isEmpty)
        vBForm?.goneIf(isEmpty)
    }

    private fun showContent(list: List<WidgetItem>) {
        recyclerWidget?.setDataHideProgress(list)
    }

    private fun setPrice(priceInt: Int) {
        // Fades the basket bar to alpha 0 when the price is 0 and to 1 otherwise; setListener
        // replaces the listener left by an earlier call on the same animator.
        vBForm?.animate()?.alpha(if (priceInt == 0) 0f else 1f)?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Visibility changes only after the fade ends: for example, price 0 fades to
                // transparent and then passes true to goneIf.
                vBForm?.goneIf(priceInt == 0)
            }
        })
    }

    private fun setPriceFormat(priceFormat: String) {
        tvPrice?.text = priceFormat
    }

    /**
     * Loading switches the list widget into progress mode; showContent later fills it through
     * setDataHideProgress.
     */
    private fun handleScreenStateLoading() {
        recyclerWidget?.setProgressAndItems(true)
    }

}
