/*
 * Shows one laboratory's details in a bottom sheet and lets the user choose it for a telecheckup
 * step. The fragment only binds views and forwards clicks. The Presenter loads the data, runs the
 * select request and calls back through View. Both ids travel in the arguments Bundle that
 * newInstance writes and that the lazy presenter reads.
 */
package ru.velnevan.app.ui.labaratory.details

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.widgets.metro.MetroItemWidget
import ru.velnevan.app.widgets.metro.MetroPresModel

class LaboratoryDetailsPopup: MvpBottomSheetFragment<Presenter>(), View {

    /**
     * Created on first use, so arguments must already be set: requireArguments throws without a
     * Bundle, and a missing key reads as 0.
     */
    override val presenter by lazy { Presenter(
        this,
        requireArguments().getLong(ARG_LABORATORY_ID),
        requireArguments().getLong(ARG_TELECHECKUP_STEP_ID)
    ) }

    override val contentLayoutId = R.layout.p_laboratory_info

    private var bClose: ImageView? = null
    private var bSelect: TextView? = null
    private var rvMetroItems: ListWidget? = null
    private var pbSelect: LoaderDrView? = null
    private var ivIcon: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvAddress: TextView? = null
    private var tvWorkTime: TextView? = null

    /**
     * Kept on the presenter, so reading or setting it creates the presenter. The presenter invokes
     * it from onDestroy, and only after a successful selection.
     */
    var onLaboratorySelected: () -> Unit
        get() = presenter.onLaboratorySelected
        set(value) {
            presenter.onLaboratorySelected = value
        }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        bSelect = view.findViewById(R.id.bSelect)
        rvMetroItems = view.findViewById(R.id.rvMetroItems)
        pbSelect = view.findViewById(R.id.pbSelect)
        ivIcon = view.findViewById(R.id.ivIcon)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvAddress = view.findViewById(R.id.tvAddress)
        tvWorkTime = view.findViewById(R.id.tvWorkTime)

        bClose?.setOnClickListener { presenter.closeScreen() }
        bSelect?.setOnClickListener { presenter.confirmSelectLaboratory() }
    }

    override fun applyTheme() {
        bSelect?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    /**
     * Swaps the button and the loader. For true, bSelect goes in the first list and pbSelect in
     * the second, and false reverses this. 150 ms is passed for each side, and onAnimationComplete
     * is handed through; the presenter starts its request from that callback.
     */
    override fun setSelectLaboratoryLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            listOf(if (visible) bSelect else pbSelect),
            listOf(if (visible) pbSelect else bSelect),
            150L,
            150L,
            onAnimationComplete
        )
    }

    override fun refreshLaboratoryInfo(model: LaboratoryPresModel) {
        // Loads the icon circle-cropped at 128 dp and shows one placeholder drawable while
        // loading, on error and for a null URL.
        ivIcon?.let {
            GlideApp.with(it.context)
                .load(model.iconUrl)
                .override(128.dp(it.context))
                .circleCrop()
                .placeholder(R.drawable.placeholder_laboratory_icon)
                .error(R.drawable.placeholder_laboratory_icon)
                .fallback(R.drawable.placeholder_laboratory_icon)
                .into(it)
        }
        tvTitle?.text = model.title
        tvAddress?.text = model.address
        // Hides the list when there are no stations, but still sets its data in either case.
        rvMetroItems?.goneIf(model.metroStations.isNullOrEmpty())
        rvMetroItems?.setDataHideProgress(setMetro(model.metroStations))
        tvWorkTime?.text = model.workTimeDescription
    }

    private fun setMetro(metro: List<MetroPresModel>): List<WidgetItem> =
        metro.map { MetroItemWidget(it) }

    companion object {

        private const val ARG_LABORATORY_ID = "ARG_LABORATORY_ID"
        private const val ARG_TELECHECKUP_STEP_ID = "ARG_TELECHECKUP_STEP_ID"

        /**
         * The step id comes first and the laboratory id second, while the Bundle stores them under
         * named keys.
         */
        fun newInstance(telecheckupStepId: Long, laboratoryId: Long): LaboratoryDetailsPopup =
            LaboratoryDetailsPopup().apply {
                // A new fragment has no arguments, so this Bundle is built; an existing one would
                // be kept.
                arguments = arguments ?: bundleOf(
                    ARG_LABORATORY_ID to laboratoryId,
                    ARG_TELECHECKUP_STEP_ID to telecheckupStepId
                )
            }
    }
}
