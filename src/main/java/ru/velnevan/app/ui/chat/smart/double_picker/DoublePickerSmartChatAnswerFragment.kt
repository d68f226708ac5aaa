/*
 * Shows a smart chat answer as two vertical snapping drums and an optional divider label, and
 * passes the chosen pair to the presenter. initView binds the views, gives each RecyclerView its
 * adapter, snap helper and spacing, and reports snapped positions to the presenter shifted down by
 * one. showContent fills both adapters and, after layout, preselects adapter position 1 on each
 * drum. The answer property reads the selection back through the presenter, and the answer is
 * ready from the start.
 */
package ru.velnevan.app.ui.chat.smart.double_picker

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.ui.chat.smart.SmartChatAnswerFragment
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.recycler_view.SnapOnScrollListener
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenVerticalListDecoration

class DoublePickerSmartChatAnswerFragment : SmartChatAnswerFragment<Presenter>(), View {

    /**
     * Created lazily on first access and bound to this fragment as its view.
     */
    override val presenter: Presenter by lazy { Presenter(this) }

    /**
     * These stay null until initView binds them, so every use goes through safe calls.
     */
    private var rvLeftDrum: RecyclerView? = null
    private var rvRightDrum: RecyclerView? = null
    private var tvDivider: TextView? = null

    override val layout: Int = R.layout.f_smart_chat_answer_double_picker

    override val isAnswerReady: Boolean = true

    private val leftDrumRecyclerViewAdapter: DrumRecyclerViewAdapter =
        DrumRecyclerViewAdapter(
            gapHeight = 96
        )
    private val rightDrumRecyclerViewAdapter: DrumRecyclerViewAdapter =
        DrumRecyclerViewAdapter(
            gapHeight = 96
        )

    /**
     * Attaching a SnapHelper to a second RecyclerView detaches it from the first, so each drum
     * needs its own.
     */
    private val leftSnapHelper = LinearSnapHelper()
    private val rightSnapHelper = LinearSnapHelper()

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {

        rvLeftDrum = view.findViewById(R.id.rvLeftDrum)
        rvRightDrum = view.findViewById(R.id.rvRightDrum)
        tvDivider = view.findViewById(R.id.tvDivider)

        rvLeftDrum?.let { rv ->
            rv.tuneVertical(leftDrumRecyclerViewAdapter)
            leftSnapHelper.attachToRecyclerView(rv)
            rv.addItemDecoration(
                MarginBetweenVerticalListDecoration(
                    8.dp(rv.context)
                )
            )

            // The adapter highlights the snapped position, and the presenter gets that position
            // minus one, so adapter position 1 becomes answer index 0.
            rv.addOnScrollListener(SnapOnScrollListener(leftSnapHelper) { newSelectedItemPos ->
                leftDrumRecyclerViewAdapter.setSelectedItemPosition(newSelectedItemPos)
                presenter.onLeftDrumSelectionChanged(newSelectedItemPos - 1)
            })
        }

        rvRightDrum?.let { rv ->
            rv.tuneVertical(rightDrumRecyclerViewAdapter)
            rightSnapHelper.attachToRecyclerView(rv)
            rv.addItemDecoration(
                MarginBetweenVerticalListDecoration(
                    8.dp(rv.context)
                )
            )

            // This uses the same mapping as the left drum: snapped adapter position 3 reaches the
            // presenter as right answer index 2.
            rv.addOnScrollListener(SnapOnScrollListener(rightSnapHelper) { newSelectedItemPos ->
                rightDrumRecyclerViewAdapter.setSelectedItemPosition(newSelectedItemPos)
                presenter.onRightDrumSelectionChanged(newSelectedItemPos - 1)
            })
        }

        // Readiness is signalled right after setup, without waiting for data or a scroll.
        onAnswerReadyChanged.invoke(true)
    }

    /**
     * The answer is computed on each read from the presenter's last recorded indices.
     */
    override val answer: SmartChatAnswer get() = presenter.getAnswer()

    override fun showContent(content: ContentPresModel) {
        // The left drum is filled first, then the default is posted: adapter position 1, placed
        // 68dp from the top. The presenter already holds index 0 for it, since no snap event has
        // fired yet.
        leftDrumRecyclerViewAdapter.setData(content.leftItems)

        // run will be executed when the wheels will be laid out
        view?.post {
            // Select the second item as a default value
            leftDrumRecyclerViewAdapter.setSelectedItemPosition(1)
            (rvLeftDrum?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                1, 68.dp(context)
            )
        }

        tvDivider?.text = content.divider
        // A null or blank divider hides the label.
        tvDivider?.goneIf(content.divider.isNullOrBlank())

        // The right drum follows the same fill-then-post steps and also defaults to adapter
        // position 1.
        rightDrumRecyclerViewAdapter.setData(content.rightItems)
        // run will be executed when the wheels will be laid out
        view?.post {
            // Select the second item as a default value
            rightDrumRecyclerViewAdapter.setSelectedItemPosition(1)
            (rvRightDrum?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                1, 68.dp(context)
            )
        }
    }
}
