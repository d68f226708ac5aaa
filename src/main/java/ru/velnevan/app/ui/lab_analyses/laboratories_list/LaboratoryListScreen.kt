/*
 * Shows a searchable list of laboratories whose content is driven by the view model. Each edit in
 * the search field is passed to the view model for filtering. The view model's screenState fills
 * the list widget, and its screenEvent starts navigation. initView binds the views, wires the
 * input listeners and sets translated texts before it subscribes to both streams. This screen
 * calls loadLaboratories only from onFragmentChanged. Choosing a laboratory opens the bank-card
 * screen, whose next action opens the order confirmation popup for the same laboratory.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_list

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.lab_analyses.OnFragmentChangeListener
import ru.velnevan.app.ui.select_bank_card.PriceSource
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.views.SearchInputDrView

class LaboratoryListScreen :
    MvvmScreen<ViewModel>(R.layout.s_laboratory_list),
    OnFragmentChangeListener {

    override val viewModel: ViewModel by viewModel()
    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Both views stay null until initView assigns them, and every use goes through ?. so a missing
     * view is skipped rather than crashing.
     */
    private var etSearch: SearchInputDrView? = null
    private var rvWidget: ListWidget? = null

    override fun initView(view: View) {
        etSearch = view.findViewById(R.id.etSearch)
        rvWidget = view.findViewById(R.id.rvWidget)

        // input is the inner text field; if it is null, neither the watcher nor the editor action
        // listener is attached.
        etSearch?.input?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Runs after every change, so each keystroke, paste or clear re-filters using
                    // the whole current text.
                    viewModel.showFiltered(s.toString())
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
            // A hardware Enter or IME Done hides the keyboard. Returning false leaves the action
            // unconsumed, so the default editor handling still runs.
            setOnEditorActionListener { _, actionId, event ->
                if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) ||
                    actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    this@LaboratoryListScreen.hideSoftwareKeyboard()
                }
                false
            }
        }
        // Both texts are read once from the translation cache here and are not refreshed
        // afterwards.
        rvWidget?.emptyItemsMessage(
            translationsRepository.findTranslationInCache(
                "group.analyse.search.empty"
            )
        )
        etSearch?.setHint(
            translationsRepository.findTranslationInCache(
                "laboratories.search.title"
            )
        )

        // Loading shows the widget's progress indicator, while Content replaces the items and
        // hides that progress.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> showContent(state.items)
            }
        }
        observe(viewModel.screenEvent) { event ->
            when (event) {
                is ScreenEvent.Detail -> selectCard(event.id)
            }
        }
    }

    private fun showContent(list: List<WidgetItem>) {
        rvWidget?.setDataHideProgress(list)
    }

    private fun handleScreenStateLoading() {
        rvWidget?.setProgressAndItems(true)
    }

    /**
     * This is invoked through OnFragmentChangeListener and is this screen's only call that starts
     * loading laboratories.
     */
    override fun onFragmentChanged() {
        viewModel.loadLaboratories()
    }

    private fun selectCard(labId: Long) {
        // The card screen gets the PRODUCT source, two nulls and the lab id. Its next callback
        // ignores both arguments and opens the confirmation popup with the captured labId.
        screensManager.showScreen(SelectBankCardScreen.newInstance(PriceSource.PRODUCT, null, null, labId).apply {
            onNextClickedAction = { _, _ ->
                screensManager.showScreen(ConfirmCreateOrderPopup.newInstance(labId = labId))
            }
        })
    }
}
