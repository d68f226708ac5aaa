/*
 * Shows a star-rating dialog with an optional title and buttons that report the chosen rating.
 * Callers use show, which builds the fragment through newInstance (title and preset rating go into
 * arguments), adds buttons with addMenuItem and wraps the click listener so the dialog dismisses
 * itself. When the view is created, onViewCreated copies the arguments into the views. It then
 * turns each stored MenuItemInfo into a button widget whose click passes the current star count to
 * onItemClickListener, and tints the stars from the theme, falling back to fixed colours.
 */
package ru.velnevan.app.ui.dialogs.rate

import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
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
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.dialog_button.DialogButtonItemWidget
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

class RateDialogFragment : DialogFragment(), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    /**
     * Set by show to a wrapper that forwards to the caller and then dismisses; it receives the
     * star count at the moment a button is pressed.
     */
    var onItemClickListener: ((menuItem: MenuItemInfo, rating: Int) -> Unit)? = null

    private var rbRating: RatingBar? = null
    private var tvTitle: TextView? = null
    private var rvButtons: ListWidget? = null

    /**
     * Filled only through addMenuItem; setMenuItems reads it once in onViewCreated, so items added
     * after that get no button.
     */
    private val menuItems = ArrayList<MenuItemInfo>()

    fun addMenuItem(menuItemInfo: MenuItemInfo) {
        menuItems.add(menuItemInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.df_rate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rbRating = view.findViewById(R.id.rbRating)
        tvTitle = view.findViewById(R.id.tvTitle)
        rvButtons = view.findViewById(R.id.rvButtons)

        // newInstance always sets arguments, so this block runs for dialogs made there; without
        // arguments no buttons are built.
        arguments?.let { bundle ->
            tvTitle?.text = bundle.getString(ARGUMENT_TITLE, "")
            // A title made only of whitespace, such as "  ", counts as blank and hides the view.
            tvTitle?.visibility = if (tvTitle?.text.toString().isBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // The default of 0 leaves every star empty.
            rbRating?.rating = bundle.getInt(ARGUMENT_PRESELECT_RATE, 0).toFloat()

            rvButtons?.toDialogSettings()

            setMenuItems()
        }
        changeRatingBarStarsColor()
    }

    private fun changeRatingBarStarsColor() {
        // Layer 2 is the filled stars, layer 0 is the empty background stars
        ((rbRating?.progressDrawable) as? LayerDrawable)?.let { stars  ->
            stars.getDrawable(2).setTint(
                themeRepository.findColor(ColorCodes.COLOR1) ?: "#FFC800".parseColor()
            )
            stars.getDrawable(0).setTint(
                themeRepository.findColor(ColorCodes.COAL3) ?: "#DCDCDC".parseColor()
            )
        }
    }

    private fun setMenuItems() {
        // With no items the button list is hidden entirely.
        if (menuItems.isNotEmpty()) {
            val items = ArrayList<WidgetItem>()
            menuItems.forEach { menu ->
                menu.onClick = {
                    // The bar steps by whole stars, so the rating is whole; a missing rating bar
                    // reports 0.
                    onItemClickListener?.invoke(it, rbRating?.rating?.toInt() ?: 0)
                }
                items.add(DialogButtonItemWidget(menu))
            }
            rvButtons?.setDataHideProgress(items)
        } else {
            rvButtons?.gone()
        }
    }

    companion object {

        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private const val ARGUMENT_PRESELECT_RATE = "ARGUMENT_PRESELECT_RATE"

        /**
         * fragmentManager may be null, and both action titles are optional; a null title adds no
         * button, so with neither title the button list is hidden.
         */
        fun show(
            fragmentManager: FragmentManager?,
            title: String = "",
            preselectedRate: Int = 0,
            positiveActionTitle: String? = null,
            negativeActionTitle: String? = null,
            onMenuItemClickListener: ((menuItem: MenuItemInfo, rating: Int) -> Unit)? = null
        ) {
            // Both guards return without showing anything; the second avoids committing the show
            // transaction after state is saved, which the fragment library rejects with an
            // exception.
            if (fragmentManager == null) return
            if (fragmentManager.isStateSaved) return
            val dialog = newInstance(title = title, preselectedRate = preselectedRate)
            // The negative button is added first so it renders before the positive one; callers
            // tell them apart by action 0 or 1.
            negativeActionTitle?.let {
                dialog.addMenuItem(
                    MenuItemInfo(
                        action = MenuItemInfo.DEFAULT_ACTION_NO,
                        text = it,
                        textColor = dialog.themeRepository
                                .findColor(ColorCodes.LEAD2) ?: "#5A5096".parseColor()
                    )
                )
            }
            positiveActionTitle?.let {
                dialog.addMenuItem(
                    MenuItemInfo(
                        action = MenuItemInfo.DEFAULT_ACTION_YES,
                        text = it,
                        textColor = dialog.themeRepository
                                .findColor(ColorCodes.LEAD2) ?: "#5A5096".parseColor()
                    )
                )
            }
            // dismiss runs after the caller's callback, and it runs even when no callback was
            // passed.
            dialog.onItemClickListener = { menuItem, rating ->
                onMenuItemClickListener?.invoke(menuItem, rating)
                dialog.dismiss()
            }
            dialog.show(fragmentManager, "")
        }

        fun newInstance(title: String = "", preselectedRate: Int = 0): RateDialogFragment {
            val fragment = RateDialogFragment()

            var args = fragment.arguments
            // A freshly constructed fragment has no arguments, so this branch always runs here.
            if (args == null) {
                args = Bundle()
                args.putString(ARGUMENT_TITLE, title)
                args.putInt(ARGUMENT_PRESELECT_RATE, preselectedRate)
            }
            fragment.arguments = args

            return fragment
        }
    }
}
