/*
 * Shows a calendar of days with events and a list of events, with views bound in initView. The
 * injected view model's screenState drives the screen: Loading switches between the loader and the
 * content, Calendar supplies the days to mark, and Content supplies the list items. A separate
 * stream shows or hides the empty-events view. Tapping an event logs an analytics metric, then
 * opens an analyses-order screen for laboratory events or a consultation-details screen for any
 * other type. The view fields stay null until initView runs, so every use goes through safe calls.
 */
package ru.velnevan.app.ui.main.calendar

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.calendar.DayWithEventPresentModel
import ru.velnevan.app.ui.analyzes_order.AnalyzesOrderScreen
import ru.velnevan.app.ui.consultation_details.ConsultationDetailsScreen
import ru.velnevan.app.ui.events_list.EventsListScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.calendar.CalendarView

class CalendarScreen : MvvmScreen<ViewModel>(R.layout.s_calendar) {

    override val viewModel: ViewModel by viewModel()

    private var bBack: ImageView? = null
    private var bList: ImageView? = null
    private var vCalendar: CalendarView? = null
    private var rvEvents: RecyclerView? = null
    private var vNoEvents: View? = null
    private var pbLoadContent: LoaderDrView? = null
    private var vgContent: ViewGroup? = null

    /**
     * Created on first access in initView, and its click callback sends each tapped Event to
     * openUpcomingEvent.
     */
    private val eventsRecyclerViewAdapter: EventsRecyclerViewAdapter by lazy {
        EventsRecyclerViewAdapter().apply {
            onEventClicked = { openUpcomingEvent(it) }
        }
    }

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        bList = view.findViewById(R.id.bList)
        vCalendar = view.findViewById(R.id.vCalendar)
        rvEvents = view.findViewById(R.id.rvEvents)
        vNoEvents = view.findViewById(R.id.vNoEvents)
        pbLoadContent = view.findViewById(R.id.pbLoadContent)
        vgContent = view.findViewById(R.id.vgContent)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        bList?.setOnClickListener { showEventsList() }
        vCalendar?.setCalendar()
        rvEvents?.tuneVertical(eventsRecyclerViewAdapter)
        context?.let { view.setBackgroundColor(ColorUtils.findColor(it, ColorCodes.COAL2)) }

        viewModel.run {
            observe(screenState) {
                // Loading inverts its flag: Loading(visible = true) calls
                // setContentVisibility(false), which selects the loader side over vgContent.
                when (it) {
                    is ScreenState.Loading -> setContentVisibility(visible = it.visible.not())
                    is ScreenState.Calendar -> refreshCalendarDaysWithEvents(it.items)
                    is ScreenState.Content -> refreshEventsList(it.items)
                }
            }

            // The this@CalendarScreen qualifier makes the name point at the screen method, not at
            // the view model member of the same name that run brings into scope.
            observe(setNoEventViewVisibility) { this@CalendarScreen.setNoEventViewVisibility(it) }
        }
    }

    private fun refreshCalendarDaysWithEvents(daysWithEvents: List<DayWithEventPresentModel>) {
        vCalendar?.calendarDaysWithEvents(daysWithEvents)
    }

    private fun refreshEventsList(events: List<EventListItem>) {
        eventsRecyclerViewAdapter.setData(events)
    }

    internal fun setNoEventViewVisibility(visible: Boolean) {
        vNoEvents?.goneIf(!visible)
    }

    /**
     * With visible = true, pbLoadContent goes in the first list and vgContent in the second. False
     * swaps them. onAnimationEnd defaults to a no-op.
     */
    private fun setContentVisibility(visible: Boolean, onAnimationEnd: () -> (Unit) = {}) {
        goneAndShowAnimation(
            listOf(if (visible) pbLoadContent else vgContent),
            listOf(if (visible) vgContent else pbLoadContent),
            onAnimationEndCallback = onAnimationEnd
        )
    }

    internal fun openUpcomingEvent(event: EventListItem.Event) {
        // The when covers all three event types. The label and the event id string are sent as
        // analytics parameters, and CONSULTATION is reported as Online.
        val label = when (event.type) {
            EventListItem.Event.Type.LABORATORY -> "Laboratory"
            EventListItem.Event.Type.CLINIC -> "Clinic"
            EventListItem.Event.Type.CONSULTATION -> "Online"
        }
        AnalyticalService.trackEvent(
            MetricType.CALENDAR_CONSULTATION.value,
            label,
            event.id.toString()
        )
        // Only LABORATORY opens AnalyzesOrderScreen. CLINIC and CONSULTATION both open
        // ConsultationDetailsScreen with the same id.
        if (event.type == EventListItem.Event.Type.LABORATORY) {
            screensManager.showScreen(AnalyzesOrderScreen.newInstance(event.id))
        } else {
            screensManager.showScreen(ConsultationDetailsScreen.newInstance(event.id))
        }
    }

    private fun showEventsList() {
        screensManager.showScreen(EventsListScreen())
    }
}
