/*
 * Shows profile fields as a list of rows, each either a read-only text row or an editable input
 * row, with the row kind chosen from the item's sealed subclass. Edits in input rows go out
 * through onFieldChanged with the field code. Taps on editable, required text rows go out through
 * onFieldClicked. The caller then writes the chosen value back with refreshFieldValue, which
 * updates the model in place and rebinds that one row. Colors come from the injected
 * ThemeRepository, both when a holder is created and on every bind.
 */
package ru.velnevan.app.ui.registration.profile_check

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.redmadrobot.inputmask.MaskedTextChangedListener

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.views.EditTextWithTitleDrView
import ru.velnevan.app.views.TextViewWithTitleDrView

class ProfileFieldsRecyclerViewAdapter : BaseDataAdapter<ProfileFieldPresModel, RecyclerView.ViewHolder>(), KoinComponent {

    /**
     * Koin resolves this lazily on first use, which is when the first holder is created.
     */
    private val themeRepository: ThemeRepository by inject()
    /**
     * Receives the field code and the whole current text after each change in an input row; the
     * empty default lets rows bind before a listener is assigned.
     */
    var onFieldChanged: (code: String, value: String) -> Unit = { _, _ -> }
    var onFieldClicked: (code: String) -> Unit = { _ -> }

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        // Exhaustive over the sealed model, so each item maps to exactly one of the two type ids.
        return when (item) {
            is ProfileFieldPresModel.Text -> VIEW_TYPE_TEXT
            is ProfileFieldPresModel.Input -> VIEW_TYPE_INPUT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // Ids from getItemViewType map one-to-one to holder classes; any other id throws.
            VIEW_TYPE_TEXT -> TextViewHolder(parent)
            VIEW_TYPE_INPUT -> InputViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        // Both the item and the holder type are checked; a mismatched pair is left unbound.
        if (item is ProfileFieldPresModel.Text && holder is TextViewHolder) {
            holder.bind(item)
        } else if (item is ProfileFieldPresModel.Input && holder is InputViewHolder) {
            holder.bind(item)
        }
    }

    /**
     * The code must belong to a Text item already in data; input rows are never searched.
     */
    fun refreshFieldValue(code: String, value: String) {
        val field = data.filterIsInstance<ProfileFieldPresModel.Text>().firstOrNull { it.code == code }
        // The index is found before the value changes, so the search matches the item as it
        // currently stands in data.
        val dataIndex = data.indexOf(field as ProfileFieldPresModel)
        field.value = value
        notifyItemChanged(dataIndex)
    }

    inner class TextViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        TextViewWithTitleDrView(parent.context)
    ) {
        init {
            (itemView as TextViewWithTitleDrView).let { view ->
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                themeRepository.findColor(ColorCodes.POLLAR4)?.let(view::setHintColor)
            }
        }

        fun bind(model: ProfileFieldPresModel.Text) {
            with(itemView as TextViewWithTitleDrView) {
                title = model.title
                text = model.value
                // Non-editable rows are drawn at half opacity.
                alpha = if (model.editable) 1f else .5f
                if (model.editable && model.required) {
                    themeRepository.findColor(ColorCodes.POLLAR6)?.let(this::setTextColor)
                    themeRepository.findColor(ColorCodes.ACCENT2)?.let(this::setTitleColor)
                    setOnClickListener { onFieldClicked.invoke(model.code) }
                } else {
                    // The listener is cleared because a recycled holder may still carry one from
                    // an editable row.
                    setOnClickListener(null)
                    themeRepository.findColor(ColorCodes.POLLAR4)?.let(this::setTextColor)
                    themeRepository.findColor(ColorCodes.POLLAR4)?.let(this::setTitleColor)
                }
            }
        }
    }

    inner class InputViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(EditTextWithTitleDrView(parent.context)) {
        private var maskedListener: MaskedTextChangedListener? = null
        private var textWatcher: TextWatcher? = null

        init {
            (itemView as EditTextWithTitleDrView).let { view ->
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                themeRepository.findColor(ColorCodes.POLLAR4)?.let(view::setHintColor)
                themeRepository.findColor(ColorCodes.POLLAR6)?.let(view::setTextColor)
            }
        }

        fun bind(model: ProfileFieldPresModel.Input) {
            (itemView as EditTextWithTitleDrView).let { view ->
                textWatcher?.let(view.input::removeTextChangedListener)
                with(view) {
                    title = model.title
                    text = model.value
                    if (model.required) {
                        themeRepository.findColor(ColorCodes.ACCENT2)?.let(this::setTitleColor)
                    } else {
                        themeRepository.findColor(ColorCodes.POLLAR4)?.let(this::setTitleColor)
                    }
                }

                with(view.input) {
                    // The old mask listener is always dropped, and a new one is added only when
                    // this model has a mask.
                    maskedListener?.let(::removeTextChangedListener)
                    model.mask?.let { mask ->
                        maskedListener = MaskedTextChangedListener(mask, this, null).also(::addTextChangedListener)
                    }
                    // The new watcher captures this model's code and is attached after the text is
                    // set, so the initial value is not reported back.
                    textWatcher = object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            // NoOp
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // NoOp
                        }

                        override fun afterTextChanged(s: Editable?) {
                            onFieldChanged.invoke(model.code, s.toString())
                        }
                    }.also(::addTextChangedListener)
                }
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_TEXT = 1
        private const val VIEW_TYPE_INPUT = 2
    }
}
