/*
 * Bottom-sheet popup that shows sex options on a snapping vertical drum list and forwards user
 * actions to its Presenter. The presenter pushes items through refreshDrumItems and reveals them
 * through showContent. Each snap reports the adapter position; the popup highlights it and passes
 * it on shifted for the leading spacer. onSexSelected is a pass-through to the presenter's
 * callback. Both close and save go through presenter.closeScreen, but only save marks the choice
 * for delivery.
 */
package ru.velnevan.app.ui.create_medcard.sex

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.sex.Sex
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.isVisible
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.recycler_view.SnapOnScrollListener
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenVerticalListDecoration
import ru.velnevan.app.views.LoaderDrView

class SexPopup : MvpBottomSheetFragment<Presenter>(), View {

    //region Views

    private var vgSexContainer: ViewGroup? = null
    private var pbLoadSex: LoaderDrView? = null

    private var bClose: android.view.View? = null
    private var bSave: TextView? = null

    private var rvItems: RecyclerView? = null

    //endregion Views

    //region Lifecycle

    override val presenter: Presenter by lazy { Presenter(this) }
    override val contentLayoutId = R.layout.p_select_sex

    //endregion Lifecycle

    //region Adapter

    private val drumRecyclerViewAdapter = DrumRecyclerViewAdapter(96)

    //endregion Adapter

    //region Snap

    private val snapHelper = LinearSnapHelper()

    //endregion Snap

    var onSexSelected: (Sex) -> Unit
        get() = presenter.onSexSelected
        set(value) {
            // Because presenter is lazy, setting this before the view exists creates the presenter
            // early.
            presenter.onSexSelected = value
        }

    //region View lifecycle

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)

        rvItems = view.findViewById(R.id.rvItems)

        bSave = view.findViewById(R.id.bSave)

        vgSexContainer = view.findViewById(R.id.vgSexContainer)
        pbLoadSex = view.findViewById(R.id.pbLoadSex)

        // Closing here leaves the save flag unset, so onSexSelected is not called.
        bClose?.setOnClickListener { presenter.closeScreen() }

        rvItems?.apply {

            tuneVertical(drumRecyclerViewAdapter)

            // The snap helper makes scrolling settle on a single item, which SnapOnScrollListener
            // then reports.
            snapHelper.attachToRecyclerView(this)

            addItemDecoration(MarginBetweenVerticalListDecoration(8.dp(context)))

            // The drum list has a leading spacer item, so the selected data index is one less
            addOnScrollListener(SnapOnScrollListener(snapHelper) { position ->
                drumRecyclerViewAdapter.setSelectedItemPosition(position)
                presenter.onSexSelectionChanged(position - 1)
            })
        }

        bSave?.setOnClickListener { presenter.saveClicked() }
    }

    override fun applyTheme() {
        bSave?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    //endregion View lifecycle

    //region View

    override fun refreshDrumItems(regions: List<DrumRecyclerViewAdapter.Model.Value>) {
        drumRecyclerViewAdapter.setData(regions)
        // Posted so that it runs after the new data is laid out. Position 1 is the first real item
        // after the spacer, which matches the presenter's default index of 0.
        view?.post {
            drumRecyclerViewAdapter.setSelectedItemPosition(1)
            (rvItems?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(1, 68.dp(context))
        }
    }

    override fun showContent(animated: Boolean) {
        // Once the content is visible, later calls return early. If the cache had items, it was
        // shown without animation, and the server result skips the animation.
        if (vgSexContainer?.isVisible() == true) return
        if (animated) {
            // Hides the loader and shows the list with an animation.
            goneAndShowAnimation(listOf(pbLoadSex), listOf(vgSexContainer))
        } else {
            vgSexContainer?.visible()
            pbLoadSex?.gone()
        }
    }

    //endregion View
}
