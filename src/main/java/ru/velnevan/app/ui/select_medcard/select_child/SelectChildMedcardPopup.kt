package ru.velnevan.app.ui.select_medcard.select_child

import android.os.Bundle

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView

/**
 * Bottom sheet listing child medcards, driven by a presenter created lazily with this fragment as
 * its view. initView binds the widgets and wires the close button to the presenter. The presenter
 * pushes items through refreshMedcards and toggles the loader through
 * setChangeMedcardLoaderVisibility. The onMedcardSelected property lives on the presenter, so
 * setting it creates the presenter.
 */
class SelectChildMedcardPopup : MvpBottomSheetFragment<Presenter>(), View {

    override val presenter: Presenter by lazy {
        Presenter(this)
    }

    override val contentLayoutId = R.layout.p_select_child_medcard

    /**
     * These stay null until initView runs, so calls made before then are skipped.
     */
    private var rvMedcards: ListWidget? = null
    private var bClose: DrImageView? = null
    private var pbLoader: LoaderDrView? = null

    var onMedcardSelected: ((Long) -> Unit)?
        get() = presenter.onMedcardSelected
        set(value) { presenter.onMedcardSelected = value }

    override fun initView(root: android.view.View, savedInstanceState: Bundle?) {
        bClose = root.findViewById(R.id.bClose)
        rvMedcards = root.findViewById(R.id.rvMedcards)
        pbLoader = root.findViewById(R.id.pbLoader)
        bClose?.setOnClickListener {
            presenter.closeScreen()
        }
    }

    override fun refreshMedcards(list: List<WidgetItem>) {
        rvMedcards?.setDataHideProgress(list)
    }

    /**
     * visible true animates pbLoader in, false animates it out. onAnimationComplete runs when the
     * animation ends.
     */
    override fun setChangeMedcardLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        val goneViews = if (visible) listOf() else listOf(pbLoader)
        val showViews = if (visible) listOf(pbLoader) else listOf()
        goneAndShowAnimation(
            goneViews = goneViews,
            visibleViews = showViews,
            onAnimationEndCallback = onAnimationComplete
        )
    }
}
