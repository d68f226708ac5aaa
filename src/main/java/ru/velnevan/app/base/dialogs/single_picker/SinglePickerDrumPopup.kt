/*
 * Shows a bottom-sheet picker where the user scrolls a snapping vertical drum to choose one value,
 * then confirms or cancels it. The caller supplies the values through setDialogItemList, which
 * stores them in the presenter and the drum adapter and scrolls to the starting item. initView
 * runs when the layout is built; it wires the buttons and the snap helper, and it also scrolls to
 * the presenter's stored starting item. The field selectedItemPosition is written by both paths
 * and by the scroll listener, and Save and Cancel read it to choose the item passed to onConfirm
 * or onCancel before the popup closes.
 */
package ru.velnevan.app.base.dialogs.single_picker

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

class SinglePickerDrumPopup : MvpBottomSheetFragment<Presenter>(),
    View {
    private var tvTitle: TextView? = null
    private var bCancel: TextView? = null
    private var bSave: TextView? = null
    private var bClose: ImageView? = null
    private var rvItems: RecyclerView? = null

    /**
     * Called with the selected item when Save is tapped; the default does nothing, so a caller
     * that never assigns it only gets the popup closed.
     */
    var onConfirm: (DrumRecyclerViewAdapter.Model.Value) -> Unit = {}
    /**
     * Called with the selected item when the Cancel button is tapped; the close icon closes the
     * popup without calling it.
     */
    var onCancel: (DrumRecyclerViewAdapter.Model.Value) -> Unit = {}

    // region MVP
    override val presenter by lazy { Presenter(this) }

    override val contentLayoutId = R.layout.p_base_signle_picker_drum

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tvTitle)
        bCancel = view.findViewById(R.id.bCancel)
        bSave = view.findViewById(R.id.bSave)
        bClose = view.findViewById(R.id.bClose)
        rvItems = view.findViewById(R.id.rvItems)

        lockScroll(true)

        arguments?.getString(ARG_TITLE)?.let { tvTitle?.setText(it) }
        arguments?.getString(ARG_NEUTRAL_BUTTON_TEXT)?.let { bCancel?.setText(it) }
        arguments?.getString(ARG_ACCENT_BUTTON_TEXT)?.let { bSave?.setText(it) }
        bClose?.setOnClickListener {
            presenter.closeScreen()
        }
        // newInstance always writes this flag, defaulting to true, so the button is hidden only
        // when a caller passes false.
        bCancel?.goneIf(requireArguments().getBoolean(ARG_CANCEL_BUTTON_VISIBLE).not())
        rvItems?.let { recyclerView ->
            recyclerView.tuneVertical(drumRecyclerViewAdapter)
            snapHelper.attachToRecyclerView(recyclerView)
            recyclerView.addItemDecoration(
                MarginBetweenVerticalListDecoration(8.dp(recyclerView.context)))
            // Adapter positions are offset by one relative to the item list
            recyclerView.addOnScrollListener(SnapOnScrollListener(
                snapHelper, { position ->
                    drumRecyclerViewAdapter.setSelectedItemPosition(position)
                    // For example, a snap to adapter position 3 stores item index 2.
                    selectedItemPosition = position - 1
                }))
            // Posted so the scroll runs after the list is laid out; with no starting item the
            // presenter returns -1, which becomes adapter position 0.
            recyclerView.post {
                val initialPosition = presenter.getInitialPosition() + 1
                drumRecyclerViewAdapter.setSelectedItemPosition(initialPosition)
                val linearLayoutManager = rvItems?.layoutManager as? LinearLayoutManager
                linearLayoutManager?.scrollToPositionWithOffset(initialPosition, 68.dp(recyclerView.context))
            }
        }
        bSave?.setOnClickListener {
            // selectedItemPosition stays -1 until setDialogItemList or a snap sets it; a popup that
            // the system recreated has no items, so it only closes.
            presenter.getItems().getOrNull(selectedItemPosition)?.let(onConfirm)
            presenter.closeScreen()
        }
        bCancel?.setOnClickListener {
            presenter.getItems().getOrNull(selectedItemPosition)?.let(onCancel)
            presenter.closeScreen()
        }
    }

    override fun applyTheme() {
        bSave?.let {
            it.setThemeBackground(
                themeRepository,
                ColorCodes.LEAD2,
                ColorCodes.COAL2,
            )
        }
    }

    private val drumRecyclerViewAdapter = DrumRecyclerViewAdapter(96)

    private val snapHelper = LinearSnapHelper()

    /**
     * Holds an index into the item list, not an adapter position; -1 means nothing is selected,
     * and getOrNull then yields null, so no callback runs.
     */
    private var selectedItemPosition = -1

    /**
     * dialogItems must not be empty, because the presenter's fallback calls first() on the list;
     * an out-of-range selectedPos falls back to index 0, so 5 on a three-item list selects the
     * first item.
     */
    fun setDialogItemList(
        dialogItems: List<DrumRecyclerViewAdapter.Model.Value>,
        selectedPos: Int
    ) {
        presenter.setItems(dialogItems)
        presenter.setInitialPosition(selectedPos)
        drumRecyclerViewAdapter.setData(dialogItems)
        // Taken from the presenter, whose fallback is the first item, so Save and Cancel read
        // the item the drum shows.
        selectedItemPosition = presenter.getInitialPosition()
        // Before the layout exists, view is null and this post is skipped; the post in initView
        // then performs the same scroll from the presenter's stored item.
        view?.post {
            // For example, selectedPos 2 selects adapter position 3 and scrolls to it.
            drumRecyclerViewAdapter.setSelectedItemPosition(selectedItemPosition + 1)
            val linearLayoutManager = rvItems?.layoutManager as? LinearLayoutManager
            linearLayoutManager?.scrollToPositionWithOffset(
                selectedItemPosition + 1,
                68.dp(context)
            )
        }
    }

    companion object {

        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_NEUTRAL_BUTTON_TEXT = "ARG_NEUTRAL_BUTTON_TEXT"
        private const val ARG_ACCENT_BUTTON_TEXT = "ARG_ACCENT_BUTTON_TEXT"
        private const val ARG_CANCEL_BUTTON_VISIBLE = "ARG_CANCEL_BUTTON_VISIBLE"

        /**
         * Only non-null texts are stored, so for any text left out the view keeps the text its
         * layout gives it.
         */
        fun newInstance(
            title: String? = null,
            neutralButtonText: String? = null,
            accentButtonText: String? = null,
            cancelButtonVisible: Boolean = true
        ): SinglePickerDrumPopup = SinglePickerDrumPopup().apply {
            if (this.arguments == null) {
                val args = Bundle()
                if (title != null) args.putString(ARG_TITLE, title)
                if (neutralButtonText != null) args.putString(ARG_NEUTRAL_BUTTON_TEXT, neutralButtonText)
                if (accentButtonText != null) args.putString(ARG_ACCENT_BUTTON_TEXT, accentButtonText)
                args.putBoolean(ARG_CANCEL_BUTTON_VISIBLE, cancelButtonVisible)
                this.arguments = args
            }
        }
    }
}
