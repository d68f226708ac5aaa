/*
 * Declares the app-wide contract for toasts and dialogs, with defaults that let callers pass only
 * what they need: blank titles and content, no action titles and no listener. Callbacks receive
 * the tapped MenuItemInfo, plus the chosen rate or the entered text for the rate and input
 * dialogs.
 */
package ru.velnevan.app.base.dialogs

import android.text.InputType
import android.widget.Toast
import java.io.IOException
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

interface DialogsManager {
    fun showNotification(text: String, duration: Int = Toast.LENGTH_SHORT)
    fun showInfoDialog(
        title: String = "",
        content: String = "",
        positiveActionTitle: String? = null,
        onMenuItemClickListener: ((MenuItemInfo) -> Unit)? = null
    )

    /**
     * Unlike the info dialog, this one also takes an optional negative action and the force
     * switch.
     */
    fun showBasicDialog(
        title: String = "",
        content: String = "",
        positiveActionTitle: String? = null,
        negativeActionTitle: String? = null,
        force: Boolean = false,
        onMenuItemClickListener: ((MenuItemInfo) -> Unit)? = null
    )

    fun showRateDialog(
        title: String = "",
        preselectedRate: Int = 0,
        positiveActionTitle: String? = null,
        negativeActionTitle: String? = null,
        onMenuItemClickListener: ((MenuItemInfo, rate: Int) -> Unit)? = null
    )

    fun showInputDialog(
        title: String = "",
        content: String = "",
        inputText: String = "",
        inputMask: String = "",
        inputType: Int = InputType.TYPE_TEXT_VARIATION_NORMAL,
        positiveActionTitle: String? = null,
        negativeActionTitle: String? = null,
        onMenuItemClickListener: ((MenuItemInfo, value: String) -> Unit)? = null
    )

    @Throws(IOException::class)
    fun showMessageError(throwable: Throwable, code: StringCodes, duration: Int = Toast.LENGTH_LONG)

}
