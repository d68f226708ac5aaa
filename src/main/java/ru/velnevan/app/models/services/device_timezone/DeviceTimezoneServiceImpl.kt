/*
 * Asks the user to confirm or change their timezone, with state kept in a private
 * shared-preferences file. checkTimezone shows an initial confirmation dialog on every call until
 * that dialog's click listener has stored the confirmed flag. After that, each call compares the
 * device zone ID with the one saved last time. If they differ, a dialog offers to open the profile
 * menu and the timezone region screen, and every such check then saves the current zone ID for the
 * next comparison.
 */
package ru.velnevan.app.models.services.device_timezone

import android.content.Context
import java.util.TimeZone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.ui.select_timezone_region.SelectTimezoneRegionScreen
import ru.velnevan.app.utils.editSharedPrefs
import ru.velnevan.app.utils.getSharedPrefs
import ru.velnevan.app.utils.logD
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

class DeviceTimezoneServiceImpl(
    private val context: Context
) : DeviceTimezoneService, KoinComponent {

    companion object {
        private const val LOG_TAG = "DeviceTimezoneService"

        /**
         * The preferences file name reuses the log tag, so both keys live in a file named
         * "DeviceTimezoneService".
         */
        private const val PREFS_FILE_NAME = LOG_TAG
        private const val PARAM_FIRST_TIMEZONE_CONFIRMED = "PARAM_FIRST_TIMEZONE_CONFIRMED"
        private const val PARAM_TIMEZONE = "PARAM_TIMEZONE"
    }

    private val dialogsManager: DialogsManager by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val mainScreenContentService: MainScreenContentService by inject()
    private val screensManager: ScreensManager by inject()

    override fun checkTimezone() {
        // Only the initial dialog's click listener sets this flag, so the initial dialog keeps
        // appearing on each call until the user picks a button.
        if (!isFirstTimezoneConfirmed()) {
            showConfirmTimezoneDialogIfNeed()
        } else {
            startCheckIsTimeZoneChanged()
        }
    }

    private fun startCheckIsTimeZoneChanged() {
        if (isDeviceTimezoneChanged()) {
            dialogsManager.showBasicDialog(
                content = translationsRepository.findTranslationInCache("timezone.dialog.text"),
                positiveActionTitle = translationsRepository.findTranslationInCache("timezone.dialog.button.yes"),
                negativeActionTitle = translationsRepository.findTranslationInCache("timezone.dialog.button.no"),
                onMenuItemClickListener = {
                    // Action 1: the user wants to pick a new timezone
                    if (it.action == MenuItemInfo.DEFAULT_ACTION_YES) {
                        mainScreenContentService.openMenu(MainScreenContentService.Menu.PROFILE)
                        screensManager.showScreen(SelectTimezoneRegionScreen())
                    }
                }
            )
        }
        // This runs outside the click listener, so the saved zone is replaced whatever the user
        // answers, and a given change is reported only once.
        updateLastDeviceTimezone()
    }

    /**
     * Returns the default zone's ID, e.g. "Europe/Moscow". IDs are compared as exact strings, so
     * two IDs with the same offset still count as a change.
     */
    private fun getDeviceTimezone(): String = TimeZone.getDefault().id

    private fun isDeviceTimezoneChanged(): Boolean {
        val savedTimezone = context.getSharedPrefs(PREFS_FILE_NAME).getString(PARAM_TIMEZONE, null)
        val deviceTimezone = getDeviceTimezone()

        logD(LOG_TAG, "Saved timezone: $savedTimezone")
        logD(LOG_TAG, "Device timezone: $deviceTimezone")

        // A missing saved zone means there is no baseline yet. The first check after confirmation
        // returns false here, and the caller then saves the baseline.
        if (savedTimezone == null) return false

        return savedTimezone != deviceTimezone
    }

    private fun updateLastDeviceTimezone() {
        context.editSharedPrefs(PREFS_FILE_NAME) {
            it.putString(PARAM_TIMEZONE, getDeviceTimezone())
        }
    }

    private fun showConfirmTimezoneDialogIfNeed() {
        dialogsManager.showBasicDialog(
            title = translationsRepository.findTranslationInCache("doctor.profile.timezone.title"),
            content = translationsRepository.findTranslationInCache("timezone.dialog.initial.message"),
            positiveActionTitle = translationsRepository.findTranslationInCache("timezone.dialog.button.yes"),
            negativeActionTitle = translationsRepository.findTranslationInCache("timezone.dialog.button.no"),
            onMenuItemClickListener = {
                // Action 0: the user rejected the current timezone and should pick another one
                if (it.action == MenuItemInfo.DEFAULT_ACTION_NO) {
                    mainScreenContentService.openMenu(MainScreenContentService.Menu.PROFILE)
                    screensManager.showScreen(SelectTimezoneRegionScreen())
                }
                context.editSharedPrefs(PREFS_FILE_NAME) {
                    // The flag is stored for either answer, so the initial dialog stops appearing.
                    // The zone ID is not saved here; the first later check saves it.
                    it.putBoolean(PARAM_FIRST_TIMEZONE_CONFIRMED, true)
                }
            }
        )
    }

    /**
     * Defaults to false when the file or key is absent, which sends checkTimezone to the initial
     * dialog.
     */
    private fun isFirstTimezoneConfirmed(): Boolean {
        return context.getSharedPrefs(PREFS_FILE_NAME)
            .getBoolean(PARAM_FIRST_TIMEZONE_CONFIRMED, false)
    }

}
