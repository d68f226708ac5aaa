/*
 * Bottom sheet showing a vertical, snapping drum of dates plus close, save and reset buttons, each
 * forwarding to the presenter. The presenter pushes date lists, scroll targets and reset-button
 * visibility through the View methods, and this class renders them in the drum adapter. Adapter
 * positions run one ahead of the presenter's date indices. The screen scrolls to adapter position
 * 1 for the first date and reports a snapped position to the presenter minus one.
 */
package ru.velnevan.app.ui.doctors_filter

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.recycler_view.SnapOnScrollListener
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenVerticalListDecoration

class DoctorsFilterPopup : MvpBottomSheetFragment<Presenter>(), View {

    override val presenter: Presenter by lazy { Presenter(this) }
    override val contentLayoutId: Int = R.layout.p_doctors_filter

    private val drumRecyclerViewAdapter = DrumRecyclerViewAdapter(96)
    /**
     * Shared between rvDates and SnapOnScrollListener so the listener can find which item the drum
     * snapped to.
     */
    private val snapHelper = LinearSnapHelper()


    /**
     * Filled in initView; until then these are null, so every use goes through safe calls.
     */
    private var bClose: ImageView? = null
    private var bReset: TextView? = null
    private var bSave: TextView? = null
    private var rvDates: RecyclerView? = null


    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        rvDates = view.findViewById(R.id.rvDates)
        bSave = view.findViewById(R.id.bSave)
        bReset = view.findViewById(R.id.bReset)

        bClose?.setOnClickListener { presenter.closeScreen() }

        rvDates?.apply {
            tuneVertical(drumRecyclerViewAdapter)
            snapHelper.attachToRecyclerView(this)
            addItemDecoration(MarginBetweenVerticalListDecoration(8.dp(context)))
            // After a scroll snaps, the snapped item is highlighted and its date index, one less
            // than the adapter position, is sent to the presenter.
            addOnScrollListener(SnapOnScrollListener(snapHelper) { position ->
                drumRecyclerViewAdapter.setSelectedItemPosition(position)
                presenter.onSelectedDateChanged(position - 1)
            })
        }

        bSave?.setOnClickListener { presenter.saveClicked() }
        bReset?.setOnClickListener { presenter.resetFilter() }
    }

    override fun applyTheme() {
        bSave?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        bReset?.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
    }

    /**
     * With scrollToFirstItem false the data is replaced without moving the drum; the presenter
     * does this when it appends dates during scrolling.
     */
    override fun refreshDates(dates: List<DrumRecyclerViewAdapter.Model.Value>, scrollToFirstItem: Boolean) {
        drumRecyclerViewAdapter.setData(dates)

        if (scrollToFirstItem)
            // Posted so the scroll runs after the view handles the new data; adapter position 1
            // holds the first date, using the same offset as scrollToPosition.
            view?.post {
                drumRecyclerViewAdapter.setSelectedItemPosition(1)
                (rvDates?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(1, 68.dp(context))
            }
    }

    /**
     * Takes an adapter position, meaning a date index plus one.
     */
    override fun scrollToPosition(position: Int) {
        view?.post {
            drumRecyclerViewAdapter.setSelectedItemPosition(position)
            (rvDates?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 68.dp(context))
        }
    }

    override fun setResetFilterButtonVisibility(visible: Boolean) {
        bReset?.goneIf(!visible)
    }

}
