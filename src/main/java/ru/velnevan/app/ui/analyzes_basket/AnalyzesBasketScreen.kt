/*
 * Shows the basket of chosen analyses as a list, with a price popup and a button that leads on to
 * choosing a lab. initView first binds the views and click handlers, then subscribes to three
 * view-model streams: screenState switches the list between progress and items, price decides
 * whether the lab button and popup are active, and priceFormat supplies the price text. The view
 * fields stay null until initView runs, so every use goes through a safe call.
 */
package ru.velnevan.app.ui.analyzes_basket

import android.view.View
import androidx.cardview.widget.CardView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView

class AnalyzesBasketScreen :
    MvvmScreen<ViewModel>(R.layout.s_analyzes_basket),
    KoinComponent {
    override val viewModel by viewModel<ViewModel>()
    private val translationsRepository: TranslationsRepository by inject()

    private var bBack: DrImageView? = null
    private var tvSelectLab: TranslatableTextDrView? = null
    private var recyclerWidget: ListWidget? = null
    private var cvPopup: CardView? = null
    private var tvPrice: TranslatableTextDrView? = null

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        tvSelectLab = view.findViewById(R.id.tvSelectLab)
        recyclerWidget = view.findViewById(R.id.recyclerWidget)
        cvPopup = view.findViewById(R.id.cvPopup)
        tvPrice = view.findViewById(R.id.tvPrice)

        tvSelectLab?.setOnClickListener {
            viewModel.openLibScreen()
        }

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        recyclerWidget?.apply {
            // The empty-list message is read once from the translation cache when the view is set
            // up, so it is not refreshed later.
            emptyItemsMessage(translationsRepository.findTranslationInCache("analyse.basket.empty.title"))
        }

        // Loading turns on the list's progress indicator, and Content swaps in the new items and
        // hides that indicator.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> showContent(it.items)
            }
        }

        observe(viewModel.price, ::setPrice)

        observe(viewModel.priceFormat, ::setPriceFormat)
    }

    fun showContent(items: List<WidgetItem>) {
        recyclerWidget?.setDataHideProgress(items)
    }

    private fun handleScreenStateLoading() {
        recyclerWidget?.setProgressAndItems(true)
    }

    private fun setPrice(price: Int) {
        // With a price of 0 the lab button is disabled and the popup hidden, while any positive
        // price enables the button and shows the popup.
        tvSelectLab?.isEnabled = price > 0
        cvPopup?.goneIf(price == 0)
    }

    private fun setPriceFormat(priceFormat: String) {
        tvPrice?.text = priceFormat
    }
}
