/*
 * Shows one research step of a telecheckup as a list of rows, with an optional header image, a
 * loader that swaps with the content, and a themed action button. Step data travels in fragment
 * arguments written by newInstance and read back when the Presenter is first needed. The Presenter
 * drives the screen through the View methods below, while list clicks and the action button go
 * back to it. The row list is handed straight to ResearchRecyclerViewAdapter.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.views.LoaderDrView

class ResearchFragment : MvpFragment<Presenter>(), View {

    companion object {
        private const val ARG_TELECHECKUP_ID = "ARG_TELECHECKUP_ID"
        private const val ARG_STEP_ID = "ARG_STEP_ID"
        private const val ARG_STEP_IMAGE = "ARG_STEP_IMAGE"
        private const val ARG_STEP_STATUS = "ARG_STEP_STATUS"
        private const val ARG_LAST_STEP = "ARG_LAST_STEP"

        /**
         * Builds the fragment with its step data, which must come from here because the Presenter
         * reads these arguments.
         */
        fun newInstance(
            telecheckupId: Long, stepId: Long,
            stepImage: String?, stepStatus: TelecheckupStep.CompleteStatus,
            lastStep: Boolean
        ) = ResearchFragment().apply {
            // A new fragment has no arguments yet, so this fills a fresh Bundle; any bundle that
            // is already set is kept unchanged.
            arguments = arguments ?: Bundle().apply{
                putLong(ARG_TELECHECKUP_ID, telecheckupId)
                putLong(ARG_STEP_ID, stepId)
                // A null image is left out, so the getString in initView returns null and no image
                // is loaded.
                if (stepImage != null) putString(ARG_STEP_IMAGE, stepImage)
                // The status is stored by its enum name and turned back into the enum with valueOf
                // when the Presenter is built.
                putString(ARG_STEP_STATUS, stepStatus.name)
                putBoolean(ARG_LAST_STEP, lastStep)
            }
        }
    }

    /**
     * Lazy, so arguments are read on first use of presenter; valueOf throws on an unknown name,
     * and !! throws when the status is missing.
     */
    private val presenterLazy = lazy {
        val stepStatus = TelecheckupStep.CompleteStatus.valueOf(requireArguments().getString(ARG_STEP_STATUS)!!)

        Presenter(
            this,
            requireArguments().getLong(ARG_STEP_ID),
            stepStatus,
            requireArguments().getBoolean(ARG_LAST_STEP)
        )
    }

    private var rvItems: RecyclerView? = null
    private var bAction: TextView? = null
    private var ivImage: ImageView? = null
    private var vgContent: ViewGroup? = null
    private var pbContent: LoaderDrView? = null
    private var vgActionButtonWrapper: ViewGroup? = null

    override val presenter: Presenter by presenterLazy

    override val layout: Int = R.layout.f_telecheckup_research

    /**
     * Forwards to the Presenter, so reading or setting it creates the Presenter and needs the
     * arguments in place.
     */
    var onNextClicked: () -> Unit
        get() = presenter.onNextClicked
        set(value) { presenter.onNextClicked = value }

    /**
     * The click lambdas reach the presenter only when they run, so building the adapter does not
     * create the Presenter; file and letter clicks both go to downloadFile.
     */
    private val researchRecyclerViewAdapter = ResearchRecyclerViewAdapter().apply {
        onAnalysesDescriptionButtonClicked = { presenter.showAnalysesDescription() }
        onFileClicked = { presenter.downloadFile(it) }
        onGuaranteeLetterClicked = { presenter.downloadFile(it) }
    }


    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        rvItems = view.findViewById(R.id.rvItems)
        bAction = view.findViewById(R.id.bAction)
        ivImage = view.findViewById(R.id.ivImage)
        vgContent = view.findViewById(R.id.vgContent)
        pbContent = view.findViewById(R.id.pbContent)
        vgActionButtonWrapper = view.findViewById(R.id.vgActionButtonWrapper)

        rvItems?.tuneVertical(researchRecyclerViewAdapter)

        bAction?.setOnClickListener { presenter.onActionButtonClicked() }

        // The image is center-cropped and cross-faded in only when an image argument was passed
        // and ivImage was found.
        requireArguments().getString(ARG_STEP_IMAGE)?.also { image ->
            ivImage?.let { imageView ->
                GlideApp.with(imageView).load(image)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView)
            }
        }
    }

    override fun applyTheme() {
        bAction?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    override fun refreshContent(items: List<ResearchPresModel>) {
        researchRecyclerViewAdapter.setData(items)
    }

    /**
     * Swaps the two views: when visible, vgContent goes in the first list and pbContent in the
     * second, and the reverse when not; the callback runs when the animation ends.
     */
    override fun setLoadContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            listOf(if (visible) vgContent else pbContent),
            listOf(if (visible) pbContent else vgContent),
            onAnimationEndCallback = onAnimationComplete
        )
    }

    override fun setActionButtonVisibility(visible: Boolean) {
        // Hides the whole wrapper, not just the button.
        vgActionButtonWrapper?.goneIf(!visible)
    }

    override fun setActionButtonText(text: String) {
        bAction?.text = text
    }
}
