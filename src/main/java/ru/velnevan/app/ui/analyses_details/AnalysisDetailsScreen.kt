/*
 * Shows one analysis's details from a Bundle holding its id and optional titles. newInstance packs
 * the arguments, lazy properties read them back, and the id reaches the view model through
 * parametersOf. initView binds the views, wires clicks to view-model calls, applies any passed
 * titles, then observes screenState, price, priceFormat and addBasket. Loading swaps the content
 * out for the loader, and Content fills both lists and swaps back.
 */
package ru.velnevan.app.ui.analyses_details

import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class AnalysisDetailsScreen : MvvmScreen<ViewModel>(R.layout.s_analysis_details) {

    companion object {

        private const val ARG_ID = "ARG_ID"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_TOOLBAR_TITLE = "ARG_TOOLBAR_TITLE"

        /**
         * Null titles are stored as null and skipped later, so the screen can open with only an
         * id.
         */
        fun newInstance(id: Long, title: String? = null, toolbarTitle: String? = null): AnalysisDetailsScreen =
                AnalysisDetailsScreen().apply {
                    arguments = bundleOf(
                            ARG_ID to id, ARG_TITLE to title, ARG_TOOLBAR_TITLE to toolbarTitle
                    )
                }
    }

    /**
     * These are lazy because the arguments are read only after newInstance has set them.
     * requireArguments throws if no arguments were set, and getLong yields 0 if the key is absent.
     */
    private val analysisId by lazy { requireArguments().getLong(ARG_ID) }
    private val title by lazy { requireArguments().getString(ARG_TITLE) }
    private val toolbarTitle by lazy { requireArguments().getString(ARG_TOOLBAR_TITLE) }

    /**
     * The id is the view model's construction parameter, so analysisId is first read when
     * viewModel is first accessed.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(analysisId) }

    /**
     * Each view reference is filled in initView and used through ?., so an id missing from the
     * layout turns that call into a no-op.
     */
    private var bBack: DrImageView? = null
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var vgContent: LinearLayout? = null
    private var tvAnalysisName: TranslatableTextDrView? = null
    private var rwLabPrice: ListWidget? = null
    private var tvDeleteBasket: TranslatableTextDrView? = null
    private var tvAddBasket: TranslatableTextDrView? = null
    private var rwDescription: ListWidget? = null
    private var vBForm: LinearLayout? = null
    private var bBasket: LinearLayout? = null
    private var tvPrice: TranslatableTextDrView? = null
    private var vgLoader: LoaderDrView? = null

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        vgContent = view.findViewById(R.id.vgContent)
        tvAnalysisName = view.findViewById(R.id.tvAnalysisName)
        rwLabPrice = view.findViewById(R.id.rwLabPrice)
        tvDeleteBasket = view.findViewById(R.id.tvDeleteBasket)
        tvAddBasket = view.findViewById(R.id.tvAddBasket)
        rwDescription = view.findViewById(R.id.rwDescription)
        vBForm = view.findViewById(R.id.vBForm)
        bBasket = view.findViewById(R.id.bBasket)
        tvPrice = view.findViewById(R.id.tvPrice)
        vgLoader = view.findViewById(R.id.vgLoader)

        tvDeleteBasket?.setOnClickListener {
            viewModel.removeFromBasket()
        }
        tvAddBasket?.setOnClickListener {
            viewModel.addToBasket()
        }
        bBasket?.setOnClickListener {
            viewModel.showScreenBasket()
        }
        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        // Titles known at open time are shown at once, before any observed data arrives.
        toolbarTitle?.let {
            setToolbarTitle(it)
        }
        title?.let {
            setAnalysisTitle(it)
        }

        with(viewModel) {
            observe(screenState) {
                when (it) {
                    is ScreenState.Loading -> handleScreenStateLoading()
                    is ScreenState.Content -> showContent(it.item)
                }
            }
            // Price and its formatted text come as separate streams: price only controls the
            // form's visibility, and priceFormat only sets its text.
            observe(price, ::setPrice)
            observe(priceFormat, ::setPriceFormat)
            observe(addBasket, ::showAddBasket)
        }
    }

    private fun showContent(data: AnalysisDetailsPresModel) {
        // Both lists are filled before the animated swap, so the content appears already
        // populated.
        rwLabPrice?.setDataHideProgress(data.laboratories)
        rwDescription?.setDataHideProgress(data.descriptions)

        goneAndShowAnimation(
                listOf(vgLoader), listOf(vgContent)
        )
    }

    private fun handleScreenStateLoading() {
        goneAndShowAnimation(
                listOf(vgContent), listOf(vgLoader)
        )
    }

    fun setPrice(price: Int) {
        // Only a price of exactly 0 passes true here; for example, 350 passes false.
        vBForm?.goneIf(price == 0)
    }

    fun setPriceFormat(priceFormat: String) {
        tvPrice?.text = priceFormat
    }

    fun showAddBasket(addBasket: Boolean) {
        // For any value, one button gets true and the other false: true hides the add button, and
        // false hides the delete button.
        tvDeleteBasket?.goneIf(!addBasket)
        tvAddBasket?.goneIf(addBasket)
    }

    private fun setToolbarTitle(text: String) {
        tvToolbarTitle?.text = text
    }

    private fun setAnalysisTitle(text: String) {
        // The title goes through setHtmlText, unlike the toolbar title, which is assigned as plain
        // text.
        tvAnalysisName?.setHtmlText(text)
    }
}
