/*
 * Shows a themed dialog with an optional title and message, one text field and a row of action
 * buttons, and returns the typed text to a callback. The companion's show builds the fragment
 * through newInstance, which stores the texts, mask and input type in the arguments bundle. The
 * buttons go into an in-memory list, and the result listener is set before the fragment is shown.
 * When the view is created, onViewCreated reads the arguments, configures the field, its clear
 * control and mask, and builds one button per stored menu item. Each button then passes its item
 * and the current field text to onItemClickListener.
 */
package ru.velnevan.app.base.dialogs.input

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.redmadrobot.inputmask.MaskedTextChangedListener
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.changeCursorDrawable
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.utils.showSoftwareKeyboard
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

class BasicDialogInputFragment() : DialogFragment() {

    companion object {
        const val ARGUMENT_TITLE: String = "ARGUMENT_TITLE"
        const val ARGUMENT_CONTENT: String = "ARGUMENT_CONTENT"
        const val ARGUMENT_INPUT_TEXT: String = "ARGUMENT_INPUT_TEXT"
        const val ARGUMENT_INPUT_MASK: String = "ARGUMENT_INPUT_MASK"
        const val ARGUMENT_INPUT_TYPE: String = "ARGUMENT_INPUT_TYPE"

        /**
         * Packs every value into the arguments bundle so it can be read in onViewCreated. An
         * inputType of 0 leaves the field's type as inflated from the layout.
         */
        fun newInstance(
            title: String = "",
            content: String = "",
            inputText: String = "",
            inputMask: String = "",
            inputType: Int = 0,
        ): BasicDialogInputFragment = BasicDialogInputFragment().apply {
            arguments = Bundle().apply {
                putString(ARGUMENT_TITLE, title)
                putString(ARGUMENT_CONTENT, content)
                putString(ARGUMENT_INPUT_TEXT, inputText)
                putString(ARGUMENT_INPUT_MASK, inputMask)
                putInt(ARGUMENT_INPUT_TYPE, inputType)
            }
        }

        fun show(
            fragmentManager: FragmentManager?,
            title: String = "",
            content: String = "",
            inputText: String = "",
            inputMask: String = "",
            inputType: Int = 0,
            positiveActionTitle: String? = null,
            negativeActionTitle: String? = null,
            onMenuItemClickListener: ((MenuItemInfo, String) -> Unit)? = null,
            themeRepository: ThemeRepository? = null
        ) {
            // Without a manager the dialog cannot be shown, so nothing is built.
            if (fragmentManager == null) return
            newInstance(title, content, inputText, inputMask, inputType).apply {
                // A button is only added for a non-null title, and the positive one is added
                // first, so it comes first in the button row.
                if (positiveActionTitle != null)
                    addMenuItem(
                        MenuItemInfo(
                            MenuItemInfo.DEFAULT_ACTION_YES,
                            positiveActionTitle,
                            if (themeRepository != null) themeRepository.requireColor(ColorCodes.LEAD2)
                            else parseColor("#5A5096")
                        )
                    )
                if (negativeActionTitle != null)
                    addMenuItem(
                        MenuItemInfo(
                            MenuItemInfo.DEFAULT_ACTION_NO,
                            negativeActionTitle,
                            if (themeRepository != null) themeRepository.requireColor(ColorCodes.LEAD2)
                            else parseColor("#5A5096")
                        )
                    )
                // With no listener, a click simply dismisses. The buttons call dismiss after the
                // listener anyway.
                this.onItemClickListener = onMenuItemClickListener ?: { _, _ -> dismiss() }
            }.show(fragmentManager, "")
        }
    }

    /**
     * Receives the clicked item and the field text, and does nothing by default.
     */
    var onItemClickListener: (MenuItemInfo, String) -> Unit = { _, _ -> }

    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var etInput: EditText? = null
    private var vgButtons: ViewGroup? = null
    private var vgClearInput: ViewGroup? = null

    /**
     * Held only in memory, not in the arguments. It is read once in onViewCreated, so items must
     * be added before the view is built.
     */
    private val menuItems: MutableList<MenuItemInfo> = mutableListOf()

    fun addMenuItem(menuItemInfo: MenuItemInfo) {
        menuItems.add(menuItemInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the theme and the no-title
        // flag to take effect.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.df_basic_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        etInput = view.findViewById(R.id.etInput)
        vgClearInput = view.findViewById(R.id.vgClearInput)
        vgButtons = view.findViewById(R.id.vgButtons)

        // Copied to a local val so the null check smart-casts for the whole block.
        val arguments = arguments
        if (arguments != null) {
            val title = arguments.getString(ARGUMENT_TITLE, "")
            val content = arguments.getString(ARGUMENT_CONTENT, "")
            tvTitle?.let {
                it.text = title
                // A blank title is hidden, and an empty message drops the title's bottom margin to
                // 0 instead of 8dp.
                it.isGone = title.isBlank()
                it.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    bottomMargin = if (arguments.getString(ARGUMENT_CONTENT, "").isEmpty()) 0 else dp(8, it.context)
                }
            }
            tvContent?.let {
                it.text = content
            }
            tvContent?.isVisible = content.isNotBlank()

            etInput?.let { etInput ->
                etInput.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // This watcher is registered before setText below, so the prefilled text
                        // already decides whether the clear control shows: empty text hides it.
                        vgClearInput?.apply { goneIf(s.toString().isEmpty()) }
                    }

                    override fun beforeTextChanged(
                        text: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        text: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }

                })
                val type = arguments.getInt(ARGUMENT_INPUT_TYPE, 0)
                // Only positive values override the field's type, so the default 0 keeps the
                // layout's setting.
                if (type > 0) {
                    etInput.inputType = type
                    // numeric input also accepts a decimal point
                    if (type == InputType.TYPE_CLASS_NUMBER) {
                        // The check compares the whole value, so a number type combined with flags
                        // such as the decimal flag does not get this digits listener.
                        etInput.keyListener = DigitsKeyListener.getInstance("0123456789.")
                    }
                }
                etInput.setText(arguments.getString(ARGUMENT_INPUT_TEXT, ""))
                etInput.changeCursorDrawable(etInput.context.getDrawableCompat(R.drawable.custom_cursor))
                // Places the cursor after the prefilled text, for example at 5 for "12345".
                etInput.setSelection(etInput.text.toString().length)
                arguments.getString(ARGUMENT_INPUT_MASK, "").also {
                    if (it.isNotEmpty()) {
                        // Added after setText, so the mask only shapes later edits, not the
                        // prefilled text.
                        val listener = MaskedTextChangedListener(it, etInput, null)
                        etInput.addTextChangedListener(listener)
                    }
                }
                // Deferred with post so focus and the keyboard are requested once the view is
                // attached.
                etInput.post {
                    etInput.requestFocus()
                    showSoftwareKeyboard(
                        this,
                        etInput
                    )
                }
            }
            vgClearInput?.apply {
                // Clearing the text fires the watcher above, which hides this control again.
                setOnClickListener { etInput?.setText("") }
            }


            vgButtons?.apply {
                // Clears any previous buttons so rebuilding the view does not duplicate them.
                removeAllViews()
                menuItems.forEachIndexed { index, action ->

                    val textView: TextView = AppCompatTextView(context).apply {
                        // A width of 0 with weight 1 gives every button an equal share of the row,
                        // for example half each with two items.
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1.0f
                        )
                        gravity = Gravity.CENTER
                        typeface = ResourcesCompat.getFont(context, R.font.medium)
                        setTextColor(action.textColor)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                        text = action.text
                        setOnClickListener {
                            // Hands over the text as it is at click time, then closes the dialog.
                            onItemClickListener.invoke(action, etInput?.text.toString())
                            dismiss()
                        }
                    }
                    addView(textView)

                    // Dividers go only between buttons, so n items get n-1 dividers and a single
                    // item gets none.
                    if (index < menuItems.size - 1) {
                        addView(View(context).apply {
                            layoutParams =
                                LinearLayout.LayoutParams(dp(1, context), ViewGroup.LayoutParams.MATCH_PARENT)
                            // A 1dp wide strip at 30% opacity.
                            setBackgroundColor(getColorCompat(context, R.color.coal_3))
                            alpha = 0.3f
                        })
                    }
                }
            }
        }
    }
}
