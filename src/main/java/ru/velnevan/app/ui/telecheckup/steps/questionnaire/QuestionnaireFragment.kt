/*
 * Fragment that shows one telecheckup questionnaire step and acts as the View for Presenter.
 * newInstance writes the step id, status, last-step flag and an optional image URL into the
 * arguments bundle; the presenter is built lazily from those arguments, and initView binds the
 * views, forwards button clicks to the presenter and loads the image with Glide. After that the
 * presenter drives the screen through the View methods below, and refreshForm rebuilds the form
 * with TelecheckupFormBuilder.
 */
package ru.velnevan.app.ui.telecheckup.steps.questionnaire

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import org.koin.android.ext.android.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.services.telecheckup_form_builder.FormItem
import ru.velnevan.app.models.services.telecheckup_form_builder.TelecheckupFormBuilder
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.LoaderDrView

class QuestionnaireFragment : MvpFragment<Presenter>(), View {

    /**
     * These keys are shared by newInstance, the presenter factory and initView, so a renamed key
     * must change everywhere it is read.
     */
    companion object {
        private const val ARG_STEP_ID = "ARG_STEP_ID"
        private const val ARG_STEP_STATUS = "ARG_STEP_STATUS"
        private const val ARG_STEP_IMAGE = "ARG_STEP_IMAGE"
        private const val ARG_LAST_STEP = "ARG_LAST_STEP"

        fun newInstance(
            stepId: Long,
            stepImage: String?,
            stepStatus: TelecheckupStep.CompleteStatus,
            lastStep: Boolean
        ): QuestionnaireFragment {
            val f = QuestionnaireFragment()
            // A freshly constructed fragment has no arguments yet, so this branch builds the
            // bundle on every call.
            var args = f.arguments
            if (args == null) {
                args = Bundle()
                args.putLong(ARG_STEP_ID, stepId)
                // The image key is written only when a URL exists, so initView's getString returns
                // null and skips image loading otherwise.
                stepImage?.let {
                    args.putString(ARG_STEP_IMAGE, it)
                }
                // The status is stored by enum name and read back with valueOf, which is why the
                // presenter factory can assert it with !!.
                args.putString(ARG_STEP_STATUS, stepStatus.name)
                args.putBoolean(ARG_LAST_STEP, lastStep)
            }
            f.arguments = args
            return f
        }
    }

    private val telecheckupFormBuilder: TelecheckupFormBuilder by inject()

    private var bAction: TextView? = null
    private var ivImage: ImageView? = null
    private var vgFormContainer: ViewGroup? = null
    private var tvFormHint: TextView? = null
    private var vgActionButtonWrapper: ViewGroup? = null
    private var tvFormTitle: TextView? = null
    private var pbContent: LoaderDrView? = null
    private var vgContent: ViewGroup? = null

    /**
     * Lazy, so the arguments are read on first access rather than at construction;
     * requireArguments throws if they were never set.
     */
    override val presenter: Presenter by lazy {
        Presenter(
            this,
            requireArguments().getLong(ARG_STEP_ID),
            TelecheckupStep.CompleteStatus.valueOf(requireArguments().getString(ARG_STEP_STATUS)!!),
            requireArguments().getBoolean(ARG_LAST_STEP)
        )
    }

    override val layout: Int
        get() = R.layout.f_telecheckup_questionnaire

    /**
     * Reading or writing this delegates to the presenter, so either one creates the presenter on
     * first use.
     */
    var onNextClicked: () -> Unit
        get() = presenter.onNextClicked
        set(value) {
            presenter.onNextClicked = value
        }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bAction = view.findViewById(R.id.bAction)
        ivImage = view.findViewById(R.id.ivImage)
        vgFormContainer = view.findViewById(R.id.vgFormContainer)
        tvFormHint = view.findViewById(R.id.tvFormHint)
        tvFormTitle = view.findViewById(R.id.tvFormTitle)
        pbContent = view.findViewById(R.id.pbContent)
        vgContent = view.findViewById(R.id.vgContent)
        vgActionButtonWrapper = view.findViewById(R.id.vgActionButtonWrapper)

        bAction?.setOnClickListener {
            presenter.onActionButtonClicked()
        }

        // The image is optional; when present it is center-cropped into ivImage with a cross-fade.
        requireArguments().getString(ARG_STEP_IMAGE)?.let { imageUrl ->
            ivImage?.let {
                GlideApp.with(it)
                    .load(imageUrl)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(it)
            }
        }
    }

    override fun applyTheme() {
        bAction?.setThemeBackground(
            themeRepository,
            ColorCodes.LEAD2,
            ColorCodes.COAL2
        )
    }

    override fun refreshForm(items: List<FormItem>) {
        // Old views are removed first, so repeated refreshes replace the form instead of stacking
        // a second one below it.
        vgFormContainer?.removeAllViews()
        vgFormContainer?.addView(
            telecheckupFormBuilder.build(
                requireContext(),
                items,
                true
            )
        )
    }

    override fun setFormVisible(visible: Boolean) {
        // The hint gets visible while the form and title get !visible, so the hint is toggled
        // opposite the form and its title.
        tvFormHint?.goneIf(visible)
        vgFormContainer?.goneIf(!visible)
        tvFormTitle?.goneIf(!visible)
    }

    /**
     * Following the gone-then-show order in the helper's name, visible=true hides vgContent and
     * shows pbContent, while visible=false hides the loader and reveals the content.
     */
    override fun setContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            listOf(if (visible) vgContent else pbContent),
            listOf(if (visible) pbContent else vgContent),
            onAnimationEndCallback = onAnimationComplete
        )
    }

    override fun setActionButtonVisibility(visible: Boolean) {
        // The wrapper is toggled rather than bAction itself, so everything around the button hides
        // with it.
        vgActionButtonWrapper?.goneIf(!visible)
    }

    override fun setActionButtonText(text: String) {
        bAction?.text = text
    }

    override fun setTextDescription(text: String) {
        tvFormHint?.text = text
    }
}
