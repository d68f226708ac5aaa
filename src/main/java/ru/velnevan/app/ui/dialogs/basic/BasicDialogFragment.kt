/*
 * Themed dialog with an optional title, optional content and a list of buttons. Title, content and
 * force travel in the arguments Bundle, but the buttons and the click listener live only in
 * fields. show() builds the fragment, adds the negative button and then the positive one, and
 * wires a listener that calls the caller first and then dismisses unless force is set.
 * onViewCreated reads the arguments, hides empty text views and turns the stored items into button
 * widgets.
 */
package ru.velnevan.app.ui.dialogs.basic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.dialog_button.DialogButtonItemWidget
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

class BasicDialogFragment : DialogFragment(), KoinComponent {
    /**
     * Called with the clicked item's info. setMenuItems routes every button through this field, so
     * its value at click time is what runs.
     */
    var onItemClickListener: ((MenuItemInfo) -> Unit)? = null
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var rvButtons: ListWidget? = null
    private val themeRepository: ThemeRepository by inject()
    /**
     * Insertion order is display order. Items are read only once, in onViewCreated.
     */
    private val menuItems: MutableList<MenuItemInfo> = mutableListOf()

    companion object {
        const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        const val ARGUMENT_CONTENT = "ARGUMENT_CONTENT"
        const val ARGUMENT_FORCE = "ARGUMENT_FORCE"

        // An empty title or content leaves that text view gone.
        fun newInstance(
            title: String = "",
            content: String = "",
            force: Boolean = false,
        ): BasicDialogFragment {
            val args = Bundle()
            val fragment = BasicDialogFragment()
            args.putString(ARGUMENT_TITLE, title)
            args.putString(ARGUMENT_CONTENT, content)
            args.putBoolean(ARGUMENT_FORCE, force)
            fragment.arguments = args
            return fragment
        }

        fun show(
            fragmentManager: FragmentManager?,
            title: String = "",
            content: String = "",
            positiveActionTitle: String? = null,
            negativeActionTitle: String? = null,
            onMenuItemClickListener: ((MenuItemInfo) -> Unit)? = null,
            force: Boolean = false,
        ) {
            // With a null manager nothing is built or shown, and nothing is reported.
            fragmentManager ?: return
            val dialogFragment = newInstance(title, content, force)

            // The negative button is added before the positive one, so it appears first in the
            // list.
            if (negativeActionTitle != null) {
                dialogFragment.addMenuItem(
                    MenuItemInfo(
                        MenuItemInfo.DEFAULT_ACTION_NO,
                        negativeActionTitle,
                        dialogFragment.themeRepository.findColor(ColorCodes.LEAD2) ?: "#5A5096".parseColor(),
                    )
                )
            }

            if (positiveActionTitle != null) {
                dialogFragment.addMenuItem(
                    MenuItemInfo(
                        MenuItemInfo.DEFAULT_ACTION_YES,
                        positiveActionTitle,
                        dialogFragment.themeRepository.findColor(ColorCodes.LEAD2) ?: "#5A5096".parseColor(),
                    )
                )
            }

            // With force true, a click only calls the caller's callback. The caller must then
            // dismiss the dialog itself.
            dialogFragment.onItemClickListener = {
                onMenuItemClickListener?.invoke(it)
                if (!force) {
                    dialogFragment.dismiss()
                }
            }
            dialogFragment.show(fragmentManager, "")
        }
    }

    /**
     * Must be called before the view is created. Items added later are stored but never displayed.
     */
    fun addMenuItem(menuItemInfo: MenuItemInfo) {
        menuItems.add(menuItemInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.df_basic_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        rvButtons = view.findViewById(R.id.rvButtons)

        // Missing arguments mean force is false. force true makes the dialog non-cancelable, so
        // back press and outside touches do not close it.
        val force = arguments?.getBoolean(ARGUMENT_FORCE, false) ?: false
        isCancelable = !force

        // The ?: covers a null arguments Bundle. The getString default covers a missing key.
        val title = arguments?.getString(ARGUMENT_TITLE, "") ?: ""
        val content = arguments?.getString(ARGUMENT_CONTENT, "") ?: ""

        applyText(tvTitle, title)
        applyText(tvContent, content)

        rvButtons?.toDialogSettings()

        setMenuItems()
    }

    private fun applyText(textView: TextView?, text: String?) {
        textView ?: return
        textView.text = text
        // Null or blank text hides the view, for example a title of "" or "  ".
        textView.goneIf(text.isNullOrBlank())
    }

    private fun setMenuItems() {
        if (menuItems.isNotEmpty()) {
            val list = mutableListOf<WidgetItem>()
            // Each item's onClick is overwritten here, so any handler set on a MenuItemInfo
            // beforehand is replaced.
            menuItems.forEach { menuItem ->
                menuItem.onClick = {
                    onItemClickListener?.invoke(it)
                }
                list.add(DialogButtonItemWidget(menuItem))
            }
            rvButtons?.setDataHideProgress(list)
        } else {
            // With no items the list is hidden and the dialog shows only text.
            rvButtons?.gone()
        }
    }
}
