/*
 * Shows the events list screen. It binds the back button, the list and the loader, then renders
 * the view model's screen state and reacts to its navigation events. Loading swaps the list out
 * for the loader, and Content hands the items to the adapter and then swaps the loader out for the
 * list. A tapped event goes to the view model, which answers with ShowScreen, and the screen then
 * opens the results or the details screen for that consultation.
 */
package ru.velnevan.app.ui.events_list

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.ui.consultation_details.ConsultationDetailsScreen
import ru.velnevan.app.ui.consultation_results.ConsultationResultsScreen
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.isVisible
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.views.LoaderDrView

class EventsListScreen :
    MvvmScreen<ViewModel>(R.layout.s_events_list) {

    override val viewModel: ViewModel by viewModel()

    private var bBack: ImageView? = null
    private var rvEvents: RecyclerView? = null
    private var pbEvents: LoaderDrView? = null

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        rvEvents = view.findViewById(R.id.rvEvents)
        pbEvents = view.findViewById(R.id.pbEvents)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }

        // Touches the lazy adapter for the first time, which creates it and wires its click
        // callback before any state is observed.
        rvEvents?.tuneVertical(eventsRecyclerViewAdapter)

        viewModel.apply {
            observe(screenState) {
                when (it) {
                    is ScreenState.Loading -> setLoadEventLoaderVisible(false)
                    is ScreenState.Content -> refreshEvents(it.items)
                }
            }

            observe(screenEvent) {
                when (it) {
                    is ScreenEvent.ShowScreen -> showScreen(it.status, it.eventId)
                }
            }
        }
    }

    /**
     * Each tapped Event is forwarded to the view model, which replies through screenEvent with a
     * ShowScreen carrying the status and id.
     */
    private val eventsRecyclerViewAdapter by lazy {
        EventsRecyclerViewAdapter().apply {
            onEventClicked = { viewModel.showEventDetails(it) }
        }
    }

    private fun refreshEvents(items: List<EventsListItemPresModel>) {
        // The data is set before the swap, so the list already holds the new items when the
        // animation starts.
        eventsRecyclerViewAdapter.setData(items)
        setLoadEventLoaderVisible(true)
    }

    // Swaps loader and list with an animation, skipping it when the target view is already visible
    private fun setLoadEventLoaderVisible(isShow: Boolean, onAnimationEnd: () -> Unit = {}) {
        if (isShow) {
            if (rvEvents?.isVisible() == true) return

            goneAndShowAnimation(
                listOf(pbEvents),
                listOf(rvEvents),
                onAnimationEndCallback = onAnimationEnd
            )
        } else {
            if (pbEvents?.isVisible() == true) return

            goneAndShowAnimation(
                listOf(rvEvents),
                listOf(pbEvents),
                onAnimationEndCallback = onAnimationEnd
            )
        }
    }

    private fun showScreen(status: ConsultationStatus, eventId: Long) {
        // A FILLED consultation opens its results; any other status falls through to the details
        // screen.
        if (status == ConsultationStatus.FILLED) {
            screensManager.showScreen(ConsultationResultsScreen.newInstance(eventId))
            return
        }
        screensManager.showScreen(ConsultationDetailsScreen.newInstance(eventId))
    }
}
