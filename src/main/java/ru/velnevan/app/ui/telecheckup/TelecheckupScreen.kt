/*
 * Hosts a telecheckup: a horizontal step list above a container into which the current step's
 * fragment is swapped. The presenter gets this fragment as its View and drives it through the
 * overridden methods: it toggles the loader, pushes step items, and shows a step or an unavailable
 * placeholder. Each step fragment's next callback calls presenter.showNextStep, and the
 * placeholder's button calls presenter.showPrevStep.
 */
package ru.velnevan.app.ui.telecheckup

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.ui.telecheckup.steps.consultation.ConsultationFragment
import ru.velnevan.app.ui.telecheckup.steps.questionnaire.QuestionnaireFragment
import ru.velnevan.app.ui.telecheckup.steps.researches.ResearchFragment
import ru.velnevan.app.ui.telecheckup.steps.unavailable.UnavailableStepFragment
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.views.LoaderDrView

class TelecheckupScreen : MvpFragment<Presenter>(), View {
    /**
     * Lazy, so requireArguments is read only on first use, after newInstance has set the bundle; a
     * missing id would read as 0 from getLong.
     */
    override val presenter by lazy {
        Presenter(this, requireArguments().getLong(ARG_TELECHECKUP_ID))
    }
    override val layout = R.layout.s_telecheckup

    private var bBack: ImageView? = null
    private var bPhone: ImageView? = null
    private var rvSteps: ListWidget? = null
    private var vgContent: ViewGroup? = null
    private var pbContent: LoaderDrView? = null

    /**
     * Every view field stays null until this runs, so the other methods use safe calls and do
     * nothing before it.
     */
    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        bPhone = view.findViewById(R.id.bPhone)
        rvSteps = view.findViewById(R.id.rvSteps)
        vgContent = view.findViewById(R.id.vgContent)
        pbContent = view.findViewById(R.id.pbContent)

        bBack?.setOnClickListener { presenter.closeScreen() }
        bPhone?.setOnClickListener { presenter.showSupportPhones() }
        rvSteps?.toHorizontal()
    }
    /**
     * visible = true hides vgContent and shows pbContent, false does the reverse;
     * onAnimationComplete runs when the animation ends.
     */
    override fun setContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            goneViews = listOf(if (visible) vgContent else pbContent),
            visibleViews = listOf(if (visible) pbContent else vgContent),
            onAnimationEndCallback = onAnimationComplete
        )
    }
    override fun refreshSteps(list: List<WidgetItem>) {
        rvSteps?.setDataHideProgress(list)
    }
    override fun showStep(
        telecheckupId: Long,
        telecheckupStepImage: String?,
        stepId: Long,
        type: TelecheckupStep.Type,
        stepCompleteStatus: TelecheckupStep.CompleteStatus,
        lastStep: Boolean
    ) {
        // The when is an expression over the step type, so a new Type value will not compile
        // without a branch here. The consultation branch sets its callback through a setter that
        // creates that fragment's presenter at once, which works because newInstance has already
        // filled its arguments.
        val fragment = when (type) {
            TelecheckupStep.Type.QUESTIONNAIRE -> QuestionnaireFragment.newInstance(
                stepId,
                telecheckupStepImage,
                stepCompleteStatus,
                lastStep
            ).apply { onNextClicked = { presenter.showNextStep() } }
            TelecheckupStep.Type.RESEARCH -> ResearchFragment.newInstance(
                telecheckupId,
                stepId,
                telecheckupStepImage,
                stepCompleteStatus,
                lastStep
            ).apply { onNextClicked = { presenter.showNextStep() } }
            TelecheckupStep.Type.CONSULTATION -> ConsultationFragment.newInstance(
                telecheckupId,
                stepId,
                telecheckupStepImage,
                stepCompleteStatus,
                lastStep
            ).apply { setOnNextClicked { presenter.showNextStep() } }
        }
        // commitNow applies the replacement synchronously, so the step fragment is attached when
        // showStep returns; no back stack entry is added, so each step replaces the last.
        childFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(R.id.vgStepsContainer, fragment)
            .commitNow()
    }

    /**
     * Uses commit, which is scheduled rather than run at once, unlike showStep.
     */
    override fun showStepUnavailable(telecheckupStepImage: String?, telecheckupStepTitle: String?) {
        childFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(
                R.id.vgStepsContainer,
                UnavailableStepFragment.newInstance(
                    stepImage = telecheckupStepImage,
                    textHint = telecheckupStepTitle
                ).apply { onActionButtonClicked = { presenter.showPrevStep() } }
            )
            .commit()
    }

    companion object {
        private const val ARG_TELECHECKUP_ID = "ARG_TELECHECKUP_ID"
        /**
         * A new fragment has no arguments, so this bundle holding the id is always created.
         */
        fun newInstance(telecheckupId: Long) = TelecheckupScreen().apply {
            arguments = arguments ?: Bundle().apply {
                putLong(ARG_TELECHECKUP_ID, telecheckupId)
            }
        }
    }
}
