/*
 * A bottom sheet that shows two vertical drum lists and lets the user pick one value in each by
 * scrolling until a row snaps into place. setDialogItemList passes the lists and starting indexes
 * to the presenter and both adapters, then posts a scroll that centres each selection. Snap
 * listeners keep the two selected indexes current while the user scrolls. Save and cancel both
 * look up the current indexes in the presenter's lists, pass the pair to onConfirm or onCancel,
 * and close the sheet. Indexes get one added on the way into the adapters and one subtracted on
 * the way back.
 */
package ru.velnevan.app.base.dialogs.range_picker

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter.Model
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.recycler_view.SnapOnScrollListener
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenVerticalListDecoration

class RangePickerDrumPopup : MvpBottomSheetFragment<Presenter>(), View {

    override val presenter by lazy { Presenter(this) }
    override val contentLayoutId = R.layout.p_base_range_picker_drum

    private var tvTitle: TextView? = null
    private var bCancel: TextView? = null
    private var bSave: TextView? = null
    private var bClose: ImageView? = null
    private var rvFirstItems: RecyclerView? = null
    private var rvSecondItems: RecyclerView? = null

    private val firstAdapter = DrumRecyclerViewAdapter(96)
    private val secondAdapter = DrumRecyclerViewAdapter(96)
    private val firstSnapHelper = LinearSnapHelper()
    private val secondSnapHelper = LinearSnapHelper()
    /**
     * These hold list indexes, not adapter positions. They stay -1 until setDialogItemList or a
     * snap event sets them.
     */
    private var selectedFirstItemPosition = -1
    private var selectedSecondItemPosition = -1
    /**
     * Callers assign these after newInstance, and by default they do nothing. Each receives the
     * pair as (first list value, second list value).
     */
    var onConfirm: (Pair<Model.Value, Model.Value>) -> Unit = {}
    var onCancel: (Pair<Model.Value, Model.Value>) -> Unit = {}

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_NEUTRAL_BUTTON_TEXT = "ARG_NEUTRAL_BUTTON_TEXT"
        private const val ARG_ACCENT_BUTTON_TEXT = "ARG_ACCENT_BUTTON_TEXT"
        private const val ARG_CANCEL_BUTTON_VISIBLE = "ARG_CANCEL_BUTTON_VISIBLE"

        fun newInstance(title: String? = null, neutralButtonText: String? = null, accentButtonText: String? = null, cancelButtonVisible: Boolean = true) =
            RangePickerDrumPopup().apply {
                // On a fresh instance, arguments is null, so a new Bundle is always built. Null
                // texts are left out so the layout's own texts stay. The cancel flag is always
                // stored, because initView reads it through requireArguments.
                arguments = arguments ?: Bundle().apply {
                    title?.let { putString(ARG_TITLE, it) }
                    neutralButtonText?.let { putString(ARG_NEUTRAL_BUTTON_TEXT, it) }
                    accentButtonText?.let { putString(ARG_ACCENT_BUTTON_TEXT, it) }
                    putBoolean(ARG_CANCEL_BUTTON_VISIBLE, cancelButtonVisible)
                }
            }
    }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tvTitle)
        bCancel = view.findViewById(R.id.bCancel)
        bSave = view.findViewById(R.id.bSave)
        bClose = view.findViewById(R.id.bClose)
        rvFirstItems = view.findViewById(R.id.rvFirstItems)
        rvSecondItems = view.findViewById(R.id.rvSecondItems)
        lockScroll(true)
        arguments?.getString(ARG_TITLE)?.let { tvTitle?.text = it }
        arguments?.getString(ARG_NEUTRAL_BUTTON_TEXT)?.let { bCancel?.text = it }
        arguments?.getString(ARG_ACCENT_BUTTON_TEXT)?.let { bSave?.text = it }
        bClose?.setOnClickListener { presenter.closeScreen() }
        // The neutral button is hidden only when the caller passed cancelButtonVisible = false.
        bCancel?.goneIf(!requireArguments().getBoolean(ARG_CANCEL_BUTTON_VISIBLE))
        rvFirstItems?.let { rv ->
            rv.tuneVertical(firstAdapter)
            firstSnapHelper.attachToRecyclerView(rv)
            rv.addItemDecoration(MarginBetweenVerticalListDecoration(8.dp(rv.context)))
            rv.addOnScrollListener(
                SnapOnScrollListener(firstSnapHelper) { position ->
                    firstAdapter.setSelectedItemPosition(position)
                    // adapter positions are shifted by one relative to the item list
                    selectedFirstItemPosition = position - 1
                }
            )
            // The post defers the scroll until the list has been laid out. For example, a
            // presenter index of 3 becomes adapter position 4, which is marked selected and placed
            // 68 dp below the top.
            view.post {
                val initialPosition = presenter.firstInitialPosition + 1
                firstAdapter.setSelectedItemPosition(initialPosition)
                (rvFirstItems?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(initialPosition, 68.dp(rv.context))
            }
        }
        rvSecondItems?.let { rv ->
            rv.tuneVertical(secondAdapter)
            secondSnapHelper.attachToRecyclerView(rv)
            rv.addItemDecoration(MarginBetweenVerticalListDecoration(8.dp(rv.context)))
            rv.addOnScrollListener(
                SnapOnScrollListener(secondSnapHelper) { position ->
                    secondAdapter.setSelectedItemPosition(position)
                    // Converts the snapped adapter position back to an index into
                    // presenter.secondItems, matching the first list's handler.
                    selectedSecondItemPosition = position - 1
                }
            )
            view.post {
                val initialPosition = presenter.secondInitialPosition + 1
                secondAdapter.setSelectedItemPosition(initialPosition)
                (rvSecondItems?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(initialPosition, 68.dp(rv.context))
            }
        }
        bSave?.setOnClickListener {
            // The values come from the presenter's lists at the indexes last set by a snap or by
            // setDialogItemList.
            onConfirm(Pair(presenter.firstItems[selectedFirstItemPosition], presenter.secondItems[selectedSecondItemPosition]))
            presenter.closeScreen()
        }
        bCancel?.setOnClickListener {
            // Cancel also reports the current selection rather than the initial one, so the caller
            // can tell what was showing.
            onCancel(Pair(presenter.firstItems[selectedFirstItemPosition], presenter.secondItems[selectedSecondItemPosition]))
            presenter.closeScreen()
        }
    }

    override fun applyTheme() {
        // Only the save button takes a theme background. The other views keep their layout
        // styling.
        bSave?.let { it.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2) }
    }

    /**
     * This can run before or after the view exists. The presenter keeps the lists and positions,
     * so initView's posted scrolls can use them later.
     */
    fun setDialogItemList(firstItems: List<Model.Value>, firstSelectedPos: Int, secondItems: List<Model.Value>, secondSelectedPos: Int) {
        presenter.setItems(firstItems, secondItems)
        presenter.setInitialPosition(firstSelectedPos, secondSelectedPos)
        firstAdapter.setData(firstItems)
        secondAdapter.setData(secondItems)
        // The indexes are copied from the presenter so that save and cancel return the starting
        // values even if the user never scrolls.
        this@RangePickerDrumPopup.selectedFirstItemPosition = presenter.firstInitialPosition
        this@RangePickerDrumPopup.selectedSecondItemPosition = presenter.secondInitialPosition
        // Before the view is created, view is null and this block is skipped. The posts in
        // initView then apply the same starting positions.
        view?.post {
            val initialPosition = selectedFirstItemPosition + 1
            firstAdapter.setSelectedItemPosition(initialPosition)
            (rvFirstItems?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(initialPosition, 68.dp(context))
            val secondInitialPosition = selectedSecondItemPosition + 1
            secondAdapter.setSelectedItemPosition(secondInitialPosition)
            (rvSecondItems?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(secondInitialPosition, 68.dp(context))
        }
    }
}
