/*
 * Fetches the selected laboratory when created and shows it as a single popup item. Tapping the
 * item opens bank card selection, then order confirmation, and the close button closes the screen.
 * The repository is injected through Koin, while the mapper is built directly.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_popup

import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.lab_analyses.LaboratoryToPresModelMapper
import ru.velnevan.app.ui.select_bank_card.PriceSource
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.widgets.analyzes.popup.PopupItemWidget

class Presenter(
    view: View,
    private val selectedLaboratoryId: Long
) : MvpPresenter<View>(view) {
    private val analysisRepository: AnalysisRepository by inject()
    private val laboratoryMapper: LaboratoryToPresModelMapper = LaboratoryToPresModelMapper()

    override fun onCreate() {
        loadInfo()
    }

    private fun loadInfo() {
        // If the repository returns null, the view never receives data.
        analysisRepository.getLaboratory(selectedLaboratoryId)?.let { lab ->
            val list = mutableListOf<WidgetItem>()

            // The click handlers are attached to the mapped model before it is wrapped in the
            // widget.
            list += PopupItemWidget(laboratoryMapper.map(lab).apply {
                onClick = {
                    selectCard(it)
                }
                onClickClose = { closeScreen() }
            })

            // Skipped if the view is already gone.
            view?.showData(list)
        }
    }

    private fun selectCard(labId: Long) {
        // The laboratory id is passed as labId to both the card screen and the order popup.
        screensManager.showScreen(SelectBankCardScreen.newInstance(
            priceSource = PriceSource.PRODUCT,
            labId = labId
        ).apply {
            // The order popup opens only when the card screen fires its next action; both of the
            // action's arguments are ignored.
            onNextClickedAction = { _, _ ->
                screensManager.showScreen(ConfirmCreateOrderPopup.newInstance(
                    labId = labId,
                ))
            }
        })
    }
}
