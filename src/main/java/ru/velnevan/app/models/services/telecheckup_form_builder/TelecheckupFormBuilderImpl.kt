/*
 * Turns a list of form item models into one FormViewGroup. It builds one view per item according
 * to its kind and adds a divider after each one, so n items give 2n children. The complete flag is
 * passed to every item view to block editing. The divider colour comes from the injected theme
 * repository, with a fixed grey used when the theme has none.
 */
package ru.velnevan.app.models.services.telecheckup_form_builder

import android.content.Context
import android.view.View
import android.view.ViewGroup

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.telecheckup.CheckboxesFormItemView
import ru.velnevan.app.views.telecheckup.FormViewGroup
import ru.velnevan.app.views.telecheckup.RadioButtonsFormItemView
import ru.velnevan.app.views.telecheckup.TextInputFormItemView

class TelecheckupFormBuilderImpl : TelecheckupFormBuilder, KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    /**
     * Items keep their list order, and an empty list returns an empty group; a divider also
     * follows the last item.
     */
    override fun build(context: Context, items: List<FormItem>, complete: Boolean): FormViewGroup {
        val formView = FormViewGroup(context)
        items.forEach {
            // The when covers every subclass of the sealed FormItem, so adding a new kind fails to
            // compile until a branch is added here.
            val itemView = when (it) {
                is FormItem.Text -> buildTextView(context, it, complete)
                is FormItem.RadioButtons -> buildRadioButtonsView(context, it, complete)
                is FormItem.Checkboxes -> buildCheckboxesView(context, it, complete)
            }
            formView.addView(itemView)
            formView.addView(buildDivider(context))
        }
        return formView
    }

    private fun buildTextView(context: Context, model: FormItem.Text, complete: Boolean): View {
        return TextInputFormItemView(context)
            .apply {
                required = model.required
                setQuestionId(model.id)
                // Title and hint are passed as translation codes rather than display text.
                setTitleTranslationCode(model.title)
                setHintTranslationCode(model.hint)
                if (model.text != null) {
                    text = model.text
                }
                // getInput() may return null, in which case the enabled state is simply not set; a
                // completed form gets a disabled input.
                getInput()?.isEnabled = !complete
            }
    }

    private fun buildRadioButtonsView(
        context: Context, model: FormItem.RadioButtons, complete: Boolean
    ): View {
        return RadioButtonsFormItemView(context)
            .apply {
                required = model.required
                setQuestionId(model.id)
                setTitleTranslationCode(model.title)
                selectedItemId = model.selectedItemId
                model.items.forEach {
                    addRadioItem(it.id, it.text)
                }
                // The free-answer input shows only when the model offers one; otherwise it is gone
                // and takes no space.
                if (model.freeAnswer != null) {
                    input.visible()
                    setHintTranslationCode(model.freeAnswer.hint)
                    if (model.freeAnswer.text != null) {
                        text = model.freeAnswer.text
                    }
                } else {
                    input.gone()
                }
                setDisabled(complete)
            }
    }

    private fun buildCheckboxesView(
        context: Context, model: FormItem.Checkboxes, complete: Boolean
    ): View {
        return CheckboxesFormItemView(context)
            .apply {
                required = model.required
                setQuestionId(model.id)
                setTitleTranslationCode(model.title)
                // The list is copied, so changes the view makes to the selection do not touch the
                // model's list.
                selectedItemIds = model.selectedItemIds.toMutableList()
                model.items.forEach {
                    addCheckboxItem(it.id, it.text)
                }
                if (model.freeAnswer != null) {
                    // Here the input comes from the nullable getInput(), so both visibility calls
                    // are skipped when it is null.
                    getInput()?.visible()
                    setHintTranslationCode(model.freeAnswer.hint)
                    if (model.freeAnswer.text != null) {
                        text = model.freeAnswer.text
                    }
                } else {
                    getInput()?.gone()
                }
                setDisabled(complete)
            }
    }

    private fun buildDivider(context: Context): View {
        val dividerView = View(context)
        // let returns Unit, which is non-null, so the fallback runs only when findColor returns
        // null.
        themeRepository.findColor(ColorCodes.COAL3)?.let {
            dividerView.setBackgroundColor(it)
        } ?: dividerView.setBackgroundColor("#DCDCDC".parseColor())
        // The divider is full width and 1dp tall, inset 16dp at the start, with 24dp below to
        // space it from the next item.
        dividerView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            1.dp(context)
        ).apply {
            marginStart = 16.dp(context)
            bottomMargin = 24.dp(context)
        }
        return dividerView
    }
}
