/*
 * A bottom sheet that lists cancellation reasons for one order. newInstance stores the order id in
 * the arguments, and the lazy presenter reads it from there. initView finds the views, wires the
 * close button and attaches the adapter. The presenter then calls refreshReasons and
 * setLoaderVisibility through View. Tapping an ordinary reason sends its title to the presenter,
 * and tapping the manual row asks the presenter for a dialog.
 */
package ru.velnevan.app.ui.select_appointment_cancellation_reason

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView

class SelectAppointmentCancellationReasonPopup :
    MvpBottomSheetFragment<Presenter>(),
    View {

    companion object {
        fun newInstance(orderId: Long): SelectAppointmentCancellationReasonPopup =
            SelectAppointmentCancellationReasonPopup().apply {
                // The order id is only written into a newly created bundle
                arguments = arguments ?: Bundle().apply {
                    putLong(ARG_ORDER_ID, orderId)
                }
            }

        private const val ARG_ORDER_ID = "ARG_ORDER_ID"
    }

    /**
     * Lazy, so it is built on first use after the arguments exist. requireArguments throws if
     * there are none.
     */
    override val presenter: Presenter by lazy {
        Presenter(
            view = this,
            orderId = requireArguments().getLong(ARG_ORDER_ID)
        )
    }

    override val contentLayoutId: Int = R.layout.p_select_appointment_cancellation_reason

    /**
     * Clicks are passed on to the presenter. Only the title of a reason is sent, not its id.
     */
    private val clinicsRecyclerViewAdapter: ReasonsRecyclerViewAdapter by lazy {
        ReasonsRecyclerViewAdapter().apply {
            onReasonClicked = { presenter.sendReasonToServer(it.title) }
            onDenoteReasonClicked = { presenter.showDenoteReasonDialog() }
        }
    }

    /**
     * These stay null until initView runs, and the ?. calls below do nothing while they are null.
     */
    private var bClose: DrImageView? = null
    private var rvReasons: RecyclerView? = null
    private var pbLoadFileTypes: LoaderDrView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        rvReasons = view.findViewById(R.id.rvReasons)
        pbLoadFileTypes = view.findViewById(R.id.pbLoadFileTypes)

        bClose?.setOnClickListener {
            presenter.closeScreen()
        }

        rvReasons?.tuneVertical(clinicsRecyclerViewAdapter)
    }

    /**
     * setData replaces the whole list, and refreshPeekHeight is called afterwards so it works with
     * the new contents.
     */
    override fun refreshReasons(reasons: List<ReasonsListItem.Reason>) {
        clinicsRecyclerViewAdapter.setData(reasons)
        refreshPeekHeight()
    }

    override fun setLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        if (visible) {
            // If the loader is already visible, this returns early and onAnimationComplete is
            // never called.
            if (pbLoadFileTypes?.visibility == android.view.View.VISIBLE) return
            goneAndShowAnimation(
                goneViews = listOf(rvReasons),
                visibleViews = listOf(pbLoadFileTypes),
                150,
                150,
                onAnimationEndCallback = onAnimationComplete
            )
        } else {
            // In the same way, a list that is already visible skips the animation and its
            // callback.
            if (rvReasons?.visibility == android.view.View.VISIBLE) return
            goneAndShowAnimation(
                goneViews = listOf(pbLoadFileTypes),
                visibleViews = listOf(rvReasons),
                150,
                150,
                onAnimationEndCallback = onAnimationComplete
            )
        }
    }
}
