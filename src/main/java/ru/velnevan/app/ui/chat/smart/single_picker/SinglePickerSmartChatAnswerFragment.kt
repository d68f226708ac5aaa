/*
 * Shows the single-picker answer as a vertical snapping drum list and reports an answer as always
 * ready. On initView it finds the list and attaches the adapter, a snap helper, spacing, and a
 * scroll listener that marks the snapped item selected and informs the presenter. When the
 * presenter sends content, the items are set first. Then, in a posted step, item 1 is selected and
 * scrolled into place.
 */
package ru.velnevan.app.ui.chat.smart.single_picker

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.ui.chat.smart.SmartChatAnswerFragment
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.recycler_view.SnapOnScrollListener
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenVerticalListDecoration

class SinglePickerSmartChatAnswerFragment : SmartChatAnswerFragment<Presenter>(), View {

    override val presenter: Presenter by lazy { Presenter(this) }
    override val layout: Int = R.layout.f_smart_chat_answer_single_picker

    private var rvDrum: RecyclerView? = null

    private val drumRecyclerViewAdapter = DrumRecyclerViewAdapter(96)
    private val snapHelper = LinearSnapHelper()

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        rvDrum = view.findViewById(R.id.rvDrum)
        rvDrum?.run {
            tuneVertical(drumRecyclerViewAdapter)
            snapHelper.attachToRecyclerView(this)
            addItemDecoration(MarginBetweenVerticalListDecoration(8.dp(context)))
            addOnScrollListener(SnapOnScrollListener(snapHelper) { position ->
                drumRecyclerViewAdapter.setSelectedItemPosition(position)
                // Shifts the adapter position down by one, so snapped position 1 becomes answer
                // index 0.
                presenter.onDrumSelectionChanged(position - 1)
            })
        }

        // Reported ready at once, because the presenter already has a default selected index.
        onAnswerReadyChanged(true)
    }

    override val answer: SmartChatAnswer get() {
        return presenter.getAnswer()
    }

    override fun showContent(content: ContentPresModel) {
        drumRecyclerViewAdapter.setData(content.items)
        // Posted so the selection and scroll run after the queued view work for the new data.
        view?.post {
            drumRecyclerViewAdapter.setSelectedItemPosition(1)

            val layoutManager = rvDrum?.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(1, 68.dp(context))
        }
    }

    override val isAnswerReady get() = true

}
