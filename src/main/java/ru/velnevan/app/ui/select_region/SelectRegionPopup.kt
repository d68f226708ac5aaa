/*
 * Bottom sheet that shows regions in a snapping vertical list and forwards user actions to
 * Presenter. The presenter pushes data in through refreshRegions and showContent. Each snap
 * highlights the centred item and reports its region index. Save and close both go through the
 * presenter, which delivers the chosen region after the sheet closes.
 */
package ru.velnevan.app.ui.select_region

import android.os.Bundle
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.regions.Region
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
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class SelectRegionPopup
    : MvpBottomSheetFragment<Presenter>(), View {

    //#region Fields
    override val presenter: Presenter by lazy { Presenter(this) }
    override val contentLayoutId: Int = R.layout.p_select_region
    // Both accessors go through the lazy presenter, so assigning a callback creates the presenter
    // if it does not exist yet.
    var onRegionSelected: (region: Region) -> Unit
        set(value) = presenter.let { it.onRegionSelected = value }
        get() = presenter.onRegionSelected
    //#endregion

    //#region Fields privates
    private var bClose: DrImageView? = null
    private var vgRegionsContainer: RelativeLayout? = null
    private var rvRegions: RecyclerView? = null
    private val drumRecyclerViewAdapter = DrumRecyclerViewAdapter(96)
    private val snapHelper = LinearSnapHelper()
    private var pbLoadRegions: LoaderDrView? = null
    private var bSave: TranslatableTextDrView? = null
    //#endregion

    //#region Lifecycle
    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        vgRegionsContainer = view.findViewById(R.id.vgRegionsContainer)
        rvRegions = view.findViewById(R.id.rvRegions)
        pbLoadRegions = view.findViewById(R.id.pbLoadRegions)
        bSave = view.findViewById(R.id.bSave)

        bClose?.setOnClickListener { presenter.closeScreen() }
        rvRegions?.apply {
            tuneVertical(drumRecyclerViewAdapter)
            snapHelper.attachToRecyclerView(this)
            this.addItemDecoration(MarginBetweenVerticalListDecoration(dp(8, context)))
            // The listener receives the adapter position of the item the snap helper settles on.
            this.addOnScrollListener(SnapOnScrollListener(snapHelper) {
                drumRecyclerViewAdapter.setSelectedItemPosition(it)
                // Adapter position 1 holds region 0, the item refreshRegions highlights on load,
                // so snapping to position 3 reports index 2.
                presenter.onRegionSelectionChanged(it - 1)
            })
        }
        bSave?.setOnClickListener { presenter.saveClicked() }
    }

    override fun applyTheme() {
        // Before initView runs, bSave is null and the theme is skipped.
        if (bSave != null) {
            bSave!!.setThemeBackground(
                    themeRepository,
                    ColorCodes.LEAD2,
                    ColorCodes.COAL2
            )
        }
    }
    //#endregion

    //#region Members
    override fun refreshRegions(regions: List<DrumRecyclerViewAdapter.Model.Value>) {
        // Cached data and server data both arrive here, so the list is replaced and scrolled back
        // to the first region each time.
        drumRecyclerViewAdapter.setData(regions)
        // Posting delays the highlight and scroll until the current message finishes, after the
        // new data has been set.
        view?.post {
            drumRecyclerViewAdapter.setSelectedItemPosition(1)
            (rvRegions?.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(1, dp(68, context))
        }
    }

    override fun showContent(animated: Boolean) {
        // Cache and server results both call this, so the second call returns here and the loader
        // is swapped only once.
        if (vgRegionsContainer?.isVisible() == true) return
        // The server path passes true and animates the loader out and the container in, while the
        // cache path switches them at once.
        if (animated) {
            goneAndShowAnimation(listOf(pbLoadRegions), listOf(vgRegionsContainer))
        } else {
            vgRegionsContainer?.visible()
            pbLoadRegions?.gone()
        }
    }
    //#endregion
}
