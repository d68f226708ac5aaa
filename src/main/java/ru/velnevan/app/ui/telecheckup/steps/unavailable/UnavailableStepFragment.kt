/*
 * Shows a telecheckup step that cannot be used right now: an optional image, an optional hint text
 * and one action button. newInstance stores only the non-null values in the arguments bundle.
 * initView reads them back and fills in only the views whose key is present, so the layout's own
 * defaults stay in place otherwise. A click on the button is passed to the onActionButtonClicked
 * lambda that the host assigns. applyTheme colours that button from the theme repository.
 */
package ru.velnevan.app.ui.telecheckup.steps.unavailable

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground

class UnavailableStepFragment : MvpFragment<Presenter>(), View {
    /**
     * Built lazily so there is one presenter per fragment instance, created on the first read of
     * presenter.
     */
    private val presenterInstance by lazy { Presenter(this) }
    override val presenter: Presenter get() = presenterInstance

    override val layout: Int get() = R.layout.f_telecheckup_unavailable

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bAction = view.findViewById(R.id.bAction)
        ivImage = view.findViewById(R.id.ivImage)
        tvTitleHint = view.findViewById(R.id.tvTitleHint)
        // The listener reads the property when the click happens, so a lambda assigned after
        // initView still takes effect.
        bAction?.setOnClickListener { onActionButtonClicked() }
        // requireArguments throws if no bundle was set; newInstance always sets one, even when
        // both values are null.
        val stepImage = requireArguments().getString(ARG_STEP_IMAGE)
        val textHint = requireArguments().getString(ARG_STEP_TEXT_HINT)
        // A null image path skips Glide completely, so ivImage keeps whatever the layout gives it.
        if (stepImage != null)
            ivImage?.let {
                GlideApp.with(it)
                    .load(stepImage)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(it)
            }
        if (textHint != null) tvTitleHint?.text = textHint
    }

    /**
     * Defaults to a no-op. It is a plain property and not part of arguments, so a fragment
     * recreated by the system starts again with the no-op until the host assigns it.
     */
    var onActionButtonClicked: () -> Unit = {}

    /**
     * These stay null until initView binds them; before that, applyTheme leaves the button
     * untouched.
     */
    private var bAction: TextView? = null
    private var ivImage: ImageView? = null
    private var tvTitleHint: TextView? = null

    override fun applyTheme() {
        bAction?.apply {
            setThemeBackground(
                themeRepository,
                ColorCodes.LEAD2,
                ColorCodes.COAL2
            )
        }
    }

    companion object {
        private const val ARG_STEP_IMAGE = "ARG_STEP_IMAGE"
        private const val ARG_STEP_TEXT_HINT = "ARG_STEP_TEXT_HINT"

        fun newInstance(stepImage: String?, textHint: String?) =
            UnavailableStepFragment().apply {
                // An existing bundle is kept as it is. Null values get no key at all, so getString
                // returns null for them in initView.
                arguments = arguments ?: bundleOf().apply {
                    if (stepImage != null) putString(ARG_STEP_IMAGE, stepImage)
                    if (textHint != null) putString(ARG_STEP_TEXT_HINT, textHint)
                }
            }

    }
}
