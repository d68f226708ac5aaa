/*
 * Fragment for one telecheckup questionnaire step. The presenter is created with the step id from
 * the fragment arguments and pushes form items through refreshForm. refreshForm builds a
 * FormViewGroup and inserts it into the scroll container. The send button passes the collected
 * answers back to the presenter. The two loader methods swap the content or the send button with
 * their progress indicators.
 */
package ru.velnevan.app.ui.telecheckup.steps.questionnaire.form

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup

import org.koin.android.ext.android.getKoinScope

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.services.telecheckup_form_builder.FormItem
import ru.velnevan.app.models.services.telecheckup_form_builder.TelecheckupFormBuilder
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.telecheckup.FormViewGroup

internal class TelecheckupFormScreen : MvpFragment<Presenter>(), View {

    /**
     * Created lazily on first access, so newInstance must have set the arguments by then.
     * requireArguments throws if there are none, and getLong yields 0 when the key is absent.
     */
    override val presenter: Presenter by lazy { Presenter(this, requireArguments().getLong(ARG_STEP_ID)) }
    override val layout: Int = R.layout.s_telecheckup_form

    private var bBack: ImageView? = null
    private var bSend: TextView? = null
    /**
     * Assigned only in refreshForm, so the send click can read answers only after the presenter
     * has delivered a form; before that the lateinit access throws.
     */
    private lateinit var formView: FormViewGroup
    private var nsvContent: FrameLayout? = null
    private var vgContent: ViewGroup? = null
    private var pbContent: LoaderDrView? = null
    private var pbSend: LoaderDrView? = null

    /**
     * Resolved from the fragment's Koin scope on first use, not at construction.
     */
    private val telecheckupFormBuilder: TelecheckupFormBuilder by lazy {
        getKoinScope().get<TelecheckupFormBuilder>()
    }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        bSend = view.findViewById(R.id.bSend)
        nsvContent = view.findViewById(R.id.nsvContent)
        vgContent = view.findViewById(R.id.vgContent)
        pbContent = view.findViewById(R.id.pbContent)
        pbSend = view.findViewById(R.id.pbSend)

        bBack?.setOnClickListener { presenter.closeScreen() }
        bSend?.setOnClickListener {
            hideSoftwareKeyboard()
            presenter.sendAnswers(formView.answers)
        }
    }

    override fun applyTheme() {
        bSend?.setThemeBackground(themeRepository, ColorCodes.ACCENT4, ColorCodes.COAL2)
    }

    /**
     * Each call builds a new form view and appends it to nsvContent. If no question is required,
     * the filtered list is empty and all() returns true, so bSend is enabled.
     */
    override fun refreshForm(items: List<FormItem>) {
        formView = telecheckupFormBuilder
            .build(requireContext(), items, complete = false)
            .apply {
                // Sending is allowed only when every required question has an answer
                onFormChangedListener = { answers ->
                    bSend?.isEnabled = answers.filter { it.required }.all { it.answers.isNotEmpty() }
                }
            }
        nsvContent?.addView(formView)
    }

    override fun setLoadContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        // When visible is true, vgContent goes in the first list and pbContent in the second;
        // false swaps them, so one helper both shows and hides the loader.
        goneAndShowAnimation(
            listOf(if (visible) vgContent else pbContent),
            listOf(if (visible) pbContent else vgContent)
        ) { onAnimationComplete() }
    }

    override fun setSendLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        // Same swap as the content loader, applied to bSend and pbSend.
        goneAndShowAnimation(
            listOf(if (visible) bSend else pbSend),
            listOf(if (visible) pbSend else bSend)
        ) { onAnimationComplete() }
    }

    companion object {
        private const val ARG_STEP_ID = "ARG_STEP_ID"

        fun newInstance(stepId: Long): TelecheckupFormScreen {
            return TelecheckupFormScreen().apply {
                // A fresh fragment has null arguments, so a new Bundle holding the step id is
                // attached; an existing bundle is kept unchanged.
                arguments = arguments ?: Bundle().apply {
                    putLong(ARG_STEP_ID, stepId)
                }
            }
        }
    }

}
