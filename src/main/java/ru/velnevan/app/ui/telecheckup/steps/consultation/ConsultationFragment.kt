/*
 * Shows a consultation step: a header image, a vertical list of consultation items and an action
 * button. Its presenter is built lazily from the step id, completion status and last-step flag
 * stored by newInstance, and gets this fragment as its View to fill the list, toggle the loader
 * and set the button's text and visibility. Item and button clicks go to the presenter, and the
 * host's next callback is stored on the presenter rather than on the fragment.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation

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

class ConsultationFragment : MvpFragment<Presenter>(), View {
    /**
     * Created eagerly with the fragment, but the click lambda reads presenter only when an item is
     * tapped, passing the clicked consultation's id.
     */
    private val consultationRecyclerViewAdapter = ConsultationRecyclerViewAdapter().apply {
        onConsultationClicked = { presenter.showConsultationInfo(it.id) }
    }

    override val presenter by lazy {
        Presenter(
            view = this,
            stepId = requireArguments().getLong(ARG_STEP_ID),
            stepStatus = TelecheckupStep.CompleteStatus.valueOf(
                requireArguments().getString(ARG_STEP_STATUS)!!
            ),
            lastStep = requireArguments().getBoolean(ARG_LAST_STEP)
        )
    }
    override val layout = R.layout.f_telecheckup_consultation

    private var rvItems: RecyclerView? = null
    private var bAction: TextView? = null
    private var ivImage: ImageView? = null
    private var vgContent: ViewGroup? = null
    private var pbContent: LoaderDrView? = null
    private var vgActionButtonWrapper: ViewGroup? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        rvItems = view.findViewById(R.id.rvItems)
        bAction = view.findViewById(R.id.bAction)
        ivImage = view.findViewById(R.id.ivImage)
        vgContent = view.findViewById(R.id.vgContent)
        pbContent = view.findViewById(R.id.pbContent)
        vgActionButtonWrapper = view.findViewById(R.id.vgActionButtonWrapper)

        rvItems?.tuneVertical(consultationRecyclerViewAdapter)
        bAction?.setOnClickListener { presenter.onActionButtonClicked() }

        // The image key is written only when newInstance got a non-null image, so with no image
        // getString yields null and Glide is not called.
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
        bAction?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    override fun refreshContent(items: List<ConsultationItemPresModel>) {
        consultationRecyclerViewAdapter.setData(items)
    }

    override fun setContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            goneViews = listOf(if (visible) vgContent else pbContent),
            visibleViews = listOf(if (visible) pbContent else vgContent),
            onAnimationEndCallback = onAnimationComplete
        )
    }

    /**
     * Hides the whole wrapper, not only the button, when visible is false.
     */
    override fun setActionButtonVisibility(visible: Boolean) {
        vgActionButtonWrapper?.goneIf(!visible)
    }

    override fun setActionButtonText(text: String) {
        bAction?.text = text
    }

    /**
     * Both accessors delegate to the presenter's onNextClicked, so calling either creates the
     * presenter and needs the arguments already set; TelecheckupScreen calls the setter right
     * after newInstance.
     */
    fun setOnNextClicked(value: () -> Unit) {
        presenter.onNextClicked = value
    }

    fun getOnNextClicked() = presenter.onNextClicked

    companion object {
        private const val ARG_TELECHECKUP_ID = "ARG_TELECHECKUP_ID"
        private const val ARG_STEP_ID = "ARG_STEP_ID"
        private const val ARG_STEP_IMAGE = "ARG_STEP_IMAGE"
        private const val ARG_STEP_STATUS = "ARG_STEP_STATUS"
        private const val ARG_LAST_STEP = "ARG_LAST_STEP"
        fun newInstance(
            telecheckupId: Long,
            stepId: Long,
            stepImage: String?,
            stepStatus: TelecheckupStep.CompleteStatus,
            lastStep: Boolean
        ) = ConsultationFragment().apply {
            // A fresh instance has null arguments, so this bundle is always built with the keys
            // that the presenter and initView read.
            arguments = arguments ?: Bundle().apply {
                putLong(ARG_TELECHECKUP_ID, telecheckupId)
                putLong(ARG_STEP_ID, stepId)
                stepImage?.let { putString(ARG_STEP_IMAGE, it) }
                putString(ARG_STEP_STATUS, stepStatus.name)
                putBoolean(ARG_LAST_STEP, lastStep)
            }
        }
    }
}
