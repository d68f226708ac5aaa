/*
 * Shows the user's bound bank cards as a list and lets them open card binding or delete a card.
 * initView looks up the views, wires the back and add buttons to screensManager, and subscribes
 * refreshBankCards to the view model's bankCards stream. Each time that stream emits, every item
 * gets a click handler and is wrapped in a BankCardItemWidget. Tapping a card opens a two-group
 * popup built by createEditMenu, whose delete choice calls viewModel.deleteCard with that card's
 * id.
 */
package ru.velnevan.app.ui.bank_cards

import android.view.View
import android.widget.ImageView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.bind_bank_card.BindBankCardScreen
import ru.velnevan.app.widgets.bank_card.BankCardItemWidget
import ru.velnevan.app.widgets.bank_card.BankCardPresModel
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

class BankCardsScreen : MvvmScreen<ViewModel>(R.layout.s_bank_cards) {

    companion object {
        /**
         * Codes matched in onItemSelected, where only ITEM_CODE_DELETE_CARD triggers an action.
         */
        private const val ITEM_CODE_CANCEL = "ITEM_CODE_CANCEL"
        private const val ITEM_CODE_DELETE_CARD = "ITEM_CODE_DELETE_CARD"
    }

    /**
     * View references stay null until initView runs, which is why every use below goes through a
     * safe call.
     */
    private var bBack: ImageView? = null
    private var bAddBankCard: ImageView? = null
    private var rvBankCards: ListWidget? = null

    private val translationsRepository: TranslationsRepository by inject()
    private val themeRepository: ThemeRepository by inject()

    override val viewModel: ViewModel by viewModel()

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        bAddBankCard = view.findViewById(R.id.bAddBankCard)
        rvBankCards = view.findViewById(R.id.rvBankCards)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        bAddBankCard?.setOnClickListener {
            screensManager.showScreen(BindBankCardScreen())
        }

        // Registers refreshBankCards so that each new card list from the view model rebuilds the
        // displayed items.
        observe(viewModel.bankCards, ::refreshBankCards)
    }

    fun refreshBankCards(cards: List<BankCardPresModel>) {
        // The onClick lambda is set on each incoming presentation model before wrapping, so the
        // passed models are mutated and a tap opens the edit menu for that card's id.
        rvBankCards?.setDataHideProgress(
            cards.map { item ->
                item.onClick = { id ->
                    screensManager.showScreen(createEditMenu(id))
                }
                BankCardItemWidget(item)
            }
        )
    }

    /**
     * Builds a popup with a delete group colored ACCENT2 and a separate cancel group colored
     * POLLAR5, with both titles taken from cached translations.
     */
    private fun createEditMenu(bankCardId: Long): ItemsPopup {
        val popup = ItemsPopup()
        popup.setItems(
            listOf(
                DialogItemsGroup(
                    listOf(
                        DialogItem(
                            code = ITEM_CODE_DELETE_CARD,
                            title = translationsRepository.findTranslationInCache("delete.card.title"),
                            textColor = themeRepository.findColor(ColorCodes.ACCENT2),
                            isLast = true
                        )
                    )
                ),
                DialogItemsGroup(
                    listOf(
                        DialogItem(
                            code = ITEM_CODE_CANCEL,
                            title = translationsRepository.findTranslationInCache("delete.card.back"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR5),
                            isLast = true
                        )
                    )
                )
            )
        )
        // Selecting cancel, or any code other than the delete code, does nothing here.
        popup.onItemSelected = { selectedItem ->
            if (selectedItem.code == ITEM_CODE_DELETE_CARD) {
                viewModel.deleteCard(bankCardId)
            }
        }
        return popup
    }

}
