/*
 * Shows toasts and dialogs on whichever activity was last passed to init, holding it only weakly.
 * init must run before any show call because the reference is lateinit; after that, each method
 * looks up the activity and does nothing if it has been collected. Dialog fragments are shown
 * through that activity's supportFragmentManager, and the Koin-injected repositories supply the
 * theme, translated labels and fallback error strings.
 */
package ru.velnevan.app.base.dialogs

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.input.BasicDialogInputFragment
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.message_string.repository.MessageStringRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.dialogs.basic.BasicDialogFragment
import ru.velnevan.app.ui.dialogs.rate.RateDialogFragment
import ru.velnevan.app.utils.toErrorResponse
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

class DialogsManagerImpl : DialogsManager, KoinComponent {

    /**
     * Koin resolves each repository lazily on first use, not at construction.
     */
    private val themeRepository: ThemeRepository by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val messageStringRepository: MessageStringRepository by inject()
    /**
     * Weak so this manager never keeps a finished activity alive; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivityWeakRef: WeakReference<AppCompatActivity>

    /**
     * Each call replaces the reference, so later dialogs go to the newest activity.
     */
    fun init(activity: AppCompatActivity) {
        mActivityWeakRef = WeakReference(activity)
    }

    override fun showNotification(text: String, duration: Int) {
        // If the activity was collected, the toast is silently dropped; the same null check guards
        // every method below.
        mActivityWeakRef.get()?.let {
            Toast.makeText(it, text, duration).show()
        }
    }

    override fun showInfoDialog(
        title: String,
        content: String,
        positiveActionTitle: String?,
        onMenuItemClickListener: ((MenuItemInfo) -> Unit)?
    ) {
        mActivityWeakRef.get()?.let {
            // No negative action is passed; the named listener argument skips the fragment's
            // in-between parameters, so their defaults apply.
            BasicDialogFragment.show(
                it.supportFragmentManager,
                title,
                content,
                positiveActionTitle,
                onMenuItemClickListener = onMenuItemClickListener
            )
        }
    }

    override fun showBasicDialog(
        title: String,
        content: String,
        positiveActionTitle: String?,
        negativeActionTitle: String?,
        force: Boolean,
        onMenuItemClickListener: ((MenuItemInfo) -> Unit)?
    ) {
        mActivityWeakRef.get()?.let {
            // Passes both action titles and the force flag by position, so the argument order must
            // match BasicDialogFragment.show.
            BasicDialogFragment.show(
                it.supportFragmentManager,
                title,
                content,
                positiveActionTitle,
                negativeActionTitle,
                onMenuItemClickListener,
                force
            )
        }
    }

    override fun showRateDialog(
        title: String,
        preselectedRate: Int,
        positiveActionTitle: String?,
        negativeActionTitle: String?,
        onMenuItemClickListener: ((MenuItemInfo, Int) -> Unit)?
    ) {
        mActivityWeakRef.get()?.let {
            RateDialogFragment.show(
                it.supportFragmentManager,
                title,
                preselectedRate,
                positiveActionTitle,
                negativeActionTitle,
                onMenuItemClickListener
            )
        }
    }

    override fun showInputDialog(
        title: String,
        content: String,
        inputText: String,
        inputMask: String,
        inputType: Int,
        positiveActionTitle: String?,
        negativeActionTitle: String?,
        onMenuItemClickListener: ((MenuItemInfo, value: String) -> Unit)?
    ) {
        mActivityWeakRef.get()?.let {
            // Only this dialog is handed themeRepository directly, along with the mask and input
            // type for the text field.
            BasicDialogInputFragment.show(
                it.supportFragmentManager,
                title,
                content,
                inputText,
                inputMask,
                inputType,
                positiveActionTitle,
                negativeActionTitle,
                onMenuItemClickListener,
                themeRepository
            )
        }
    }

    @Throws(IOException::class)
    override fun showMessageError(
        throwable: Throwable,
        code: StringCodes,
        duration: Int
    ) {
        // The fallback string is always looked up, even when the server message wins; a null
        // errorResponse or any null link in data.error.message selects it. Example: a response
        // whose error message is absent shows findString(code) instead.
        val errorResponse = throwable.toErrorResponse()
        val defaultMessage = messageStringRepository.findString(code)
        // The server-provided error text wins over the local fallback string
        val message = errorResponse
            ?.data?.error?.message
            ?: defaultMessage

        mActivityWeakRef.get()?.let {
            // Shown with an empty title and a single close action whose label comes from the
            // translation cache under dialog.error.close; no listener is attached.
            BasicDialogFragment.show(
                it.supportFragmentManager,
                "",
                message.toString(),
                translationsRepository.findTranslationInCache("dialog.error.close")
            )
        }
    }
}
