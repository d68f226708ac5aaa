/*
 * A bottom-sheet fragment that shows relationships on a vertical, snapping drum list and forwards
 * user actions to its Presenter. newInstance stores codeSex in the arguments, and the lazily built
 * presenter reads it from there. Each scroll snap updates both the adapter's highlight and the
 * presenter's index. The Save and Close buttons leave closing to the presenter, and
 * onRelationshipSelected forwards to the presenter's callback.
 */
package ru.velnevan.app.ui.select_relationships

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.relationships.Relationship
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

class SelectRelationshipsPopup : MvpBottomSheetFragment<Presenter>(), View {

    /**
     * Built lazily because requireArguments() throws until arguments are attached, so the
     * presenter comes into being on first access rather than at fragment construction.
     */
    override val presenter: Presenter by lazy {
        Presenter(
            view = this,
            codeSex = requireArguments().getString(ARG_CODE_SEX)
        )
    }

    override val contentLayoutId = R.layout.p_select_relationships

    private val drumRecyclerViewAdapter = DrumRecyclerViewAdapter(96)

    private val snapHelper = LinearSnapHelper()

    private var rvItems: RecyclerView? = null

    private var bSave: TextView? = null

    private var bClose: ImageView? = null

    private var vgRelationshipsContainer: ViewGroup? = null

    private var pbLoadRelationships: LoaderDrView? = null

    /**
     * Stored on the presenter, not here, so reading or setting it creates the presenter and
     * therefore needs the arguments to be present already.
     */
    var onRelationshipSelected: (Relationship) -> Unit
        get() = presenter.onRelationshipSelected
        set(value) {
            presenter.onRelationshipSelected = value
        }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        rvItems = view.findViewById(R.id.rvItems)
        bSave = view.findViewById(R.id.bSave)
        vgRelationshipsContainer = view.findViewById(R.id.vgRelationshipsContainer)
        pbLoadRelationships = view.findViewById(R.id.pbLoadRelationships)

        bClose?.setOnClickListener { presenter.closeScreen() }

        rvItems?.let { rvItems ->
            rvItems.tuneVertical(drumRecyclerViewAdapter)
            snapHelper.attachToRecyclerView(rvItems)
            rvItems.addItemDecoration(MarginBetweenVerticalListDecoration(dp(8, rvItems.context)))
            rvItems.addOnScrollListener(
                SnapOnScrollListener(snapHelper) {
                    drumRecyclerViewAdapter.setSelectedItemPosition(it)
                    // Adapter positions are one ahead of list indices: position 1, which
                    // refreshDrumItems selects, maps to index 0, the presenter's initial
                    // mSelectedPosition.
                    presenter.onRegionSelectionChanged(it - 1)
                }
            )
        }

        bSave?.setOnClickListener { presenter.saveClicked() }
    }

    override fun applyTheme() {
        bSave?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    override fun refreshDrumItems(regions: List<DrumRecyclerViewAdapter.Model.Value>) {
        drumRecyclerViewAdapter.setData(regions)

        // Deferred to a later turn of the main loop so the selection and scroll run after setData
        // has returned. Position 1 is highlighted and placed 68 dp from the top, in line with the
        // presenter's default index 0.
        this.view?.post {
            drumRecyclerViewAdapter.setSelectedItemPosition(1)
            (rvItems?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(1, dp(68, context))
        }
    }

    override fun showContent(animated: Boolean) {
        // Returns early once the container is visible, so a server result arriving after cached
        // content only refreshes the items and does not replay the swap.
        if (vgRelationshipsContainer?.isVisible() == true) return
        if (animated)
            goneAndShowAnimation(
                listOf(pbLoadRelationships),
                listOf(vgRelationshipsContainer)
            )
        else {
            vgRelationshipsContainer?.visible()
            pbLoadRelationships?.gone()
        }
    }

    companion object {

        private const val ARG_CODE_SEX = "ARG_CODE_SEX"

        fun newInstance(
            codeSex: String?
        ): SelectRelationshipsPopup = SelectRelationshipsPopup().apply {
            // An existing Bundle is kept. A fresh fragment has none, so a new one holding codeSex,
            // possibly null, is attached.
            arguments = arguments ?: Bundle().apply {
                putString(ARG_CODE_SEX, codeSex)
            }
        }
    }
}
