package ru.velnevan.app.models.services.support_phones

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.support_phones.SupportPhone
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepository
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

class ShowSupportPhonesServiceImpl : ShowSupportPhonesService, KoinComponent {

    companion object {
        private const val ITEM_CODE_CANCEL = "ITEM_CODE_CANCEL"
        private const val ITEM_CODE_CONTACT = "ITEM_CODE_CANCEL"
    }

    private val screensManager: ScreensManager by inject()
    private val startActivitiesManager: StartActivitiesManager by inject()
    private val supportPhonesRepository: SupportPhonesRepository by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val themeRepository: ThemeRepository by inject()

    /**
     * Read once when the object is built, so later changes to the phone cache are not seen by this
     * instance. Touching the lazily injected repository here means Koin must already be able to
     * resolve it at construction.
     */
    private val listSupportPhone: List<SupportPhone> = supportPhonesRepository.getPhonesFromCache()

    override fun showSupportPhonesSelector() {
        // Builds two groups: a header plus one row per phone, then a separate cancel group. With
        // three phones (lastIndex 2), only the third row gets isLast set. With no phones, the
        // first group holds just the header.
        ItemsPopup().also { popup ->
            val firstGroup = listOf(
                DialogItem(
                    code = ITEM_CODE_CANCEL,
                    title = translationsRepository.findTranslationInCache("support.contact"),
                    textColor = themeRepository.findColor(ColorCodes.POLLAR5)
                )
            ) + listSupportPhone.mapIndexed { index, phone ->
                mapSupportPhoneToDialogItem(phone, index == listSupportPhone.lastIndex)
            }

            popup.setItems(
                listOf(
                    DialogItemsGroup(firstGroup),
                    generateCancelButtonGroup()
                )
            )
            // Only phone items carry a dialable code; header and cancel items are ignored
            popup.onItemSelected = { item ->
                if (item.code != ITEM_CODE_CANCEL && item.code != ITEM_CODE_CONTACT) {
                    // The event is tracked before the null check, so a selected row with a null
                    // code is still counted even though no dialer opens.
                    AnalyticalService.trackEvent(MetricType.CALL_SUPPORT.value)
                    // The phone number travels as the item's code, so the chosen row's code is
                    // what gets dialed.
                    item.code?.let { startActivitiesManager.openPhoneApp(it) }
                }
            }
            // The selection handler is attached before the popup is shown, so every selection
            // reaches it.
            screensManager.showScreen(popup)
        }
    }

    /**
     * The cancel row reuses the header's code, so the selection handler skips both.
     */
    private fun generateCancelButtonGroup(): DialogItemsGroup {
        return DialogItemsGroup(
            listOf(
                DialogItem(
                    code = ITEM_CODE_CANCEL,
                    title = translationsRepository.findTranslationInCache("support.cancel"),
                    isLast = true
                )
            )
        )
    }

    private fun mapSupportPhoneToDialogItem(
        supportPhone: SupportPhone,
        isLast: Boolean = false
    ): DialogItem {
        // Maps one phone to one row: the number becomes the code and the name becomes the title.
        return DialogItem(
            code = supportPhone.phone,
            title = supportPhone.name,
            isLast = isLast
        )
    }
}
