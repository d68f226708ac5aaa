/*
 * Covers the main screen of a signed-in app: its tabs and the fragment each puts in the content
 * area, the home blocks and stories viewer, notifications from the backend and from cache, the
 * calendar, and failing consultation calls. Views are found by their shown text, and the click
 * goes to the nearest ancestor with a click listener. Activities the app starts are read from the
 * shadow activity's queue, because Robolectric does not launch them, so the stories viewer is
 * built by hand from the intent found there. Services from Koin's GlobalContext supply what the
 * screens are compared with.
 */
package ru.velnevan.app.ui.main

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import org.joda.time.LocalDate
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepository
import ru.velnevan.app.models.data.stories.repository.StoriesRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.ui.events_list.EventsListScreen
import ru.velnevan.app.ui.main.calendar.CalendarScreen
import ru.velnevan.app.ui.main.dev.DevMainFragment
import ru.velnevan.app.ui.main.my_notes.MyNotesMainFragment
import ru.velnevan.app.ui.main.my_notes.complete_screen.CompleteConsultationScreen
import ru.velnevan.app.ui.main.my_notes.planned_screen.PlannedConsultationScreen
import ru.velnevan.app.ui.main.settings.SettingsMainFragment
import ru.velnevan.app.ui.main.sign_up.SignUpMainFragment
import ru.velnevan.app.ui.main.stories.StoriesActivity
import ru.velnevan.app.ui.notifications.NotificationsScreen
import ru.velnevan.app.ui.registration.select_region.SelectRegionRegistrationScreen
import java.time.Duration

/** The main screen after sign-in: its tabs, home with its blocks and stories, notifications, the developer tab. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private lateinit var host: AppHost
    private val koin get() = GlobalContext.get()

    @After
    fun tearDown() = host.close()

    /** The catalogue's demo user logs in by phone, creates a PIN and lands on the main screen. */
    private fun logIn() {
        host = AppHost.loggedIn()
    }

    /** The tab's content on the main screen. */
    private val content: Fragment? get() = host.screen!!.childFragmentManager.findFragmentById(R.id.vgMainScreenContent)

    private fun tab(id: Int, shows: Class<out Fragment>) {
        host.view<View>(id).performClick()
        // The fragment must be resumed as well as be of the right type before the tab counts as
        // switched.
        host.runUntil { shows.isInstance(content) && content!!.isResumed }
    }

    /** Clicks the nearest clickable view around the text shown in [root]. */
    private fun click(text: String, root: View = host.activity.window.decorView): Boolean = when {
        // Depth-first from the window's decor view: the first shown TextView whose whole text
        // equals the given text wins. The click goes to the nearest view, itself included, that
        // has a click listener, and first() throws if none does.
        root is TextView && root.isShown && root.text.toString() == text ->
            generateSequence(root as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // any() stops at the first subtree whose click returned true, so a successful search
        // clicks once.
        root is ViewGroup -> (0 until root.childCount).any { click(text, root.getChildAt(it)) }
        else -> false
    }

    /** The activity the app starts next that [matches], passing over others (such as the permission requests). */
    private fun started(matches: (Intent) -> Boolean): Intent {
        var intent: Intent? = null
        host.runUntil {
            // nextStartedActivity removes each intent it returns, so intents that don't match are
            // dropped for good while the queue is drained on each check.
            intent = generateSequence { shadowOf(host.activity).nextStartedActivity }.firstOrNull(matches)
            intent != null
        }
        return intent!!
    }

    /** A finger dragging the pager from right to left over most of its width. */
    private fun swipeLeft(pager: ViewPager) {
        val start = SystemClock.uptimeMillis()
        val y = pager.height / 2f
        // Each event is dispatched to the pager and recycled at once, and all of them share the
        // same down time.
        fun event(action: Int, x: Float, at: Long) =
            MotionEvent.obtain(start, start + at, action, x, y, 0).also { pager.dispatchTouchEvent(it); it.recycle() }
        // For a 1000 px pager: down at x 900, moves at 800, 700 and so on down to 100, 20 ms
        // apart, then up at 100 after 180 ms, a drag of 800 px to the left.
        event(MotionEvent.ACTION_DOWN, pager.width * 0.9f, 0)
        (1..8).forEach { event(MotionEvent.ACTION_MOVE, pager.width * (0.9f - it * 0.1f), it * 20L) }
        event(MotionEvent.ACTION_UP, pager.width * 0.1f, 180)
    }

    @Test
    fun theMainScreenOpensOnHomeAfterSignInAndItsTabsSwitchTheContent() {
        logIn()
        host.runUntil { content is SignUpMainFragment }
        assertTrue(host.texts().containsAll(listOf("Shop", "My notes", "Home", "Profile", "Developer")))
        assertFalse("Files" in host.texts()) // a tab with no content of its own

        tab(R.id.tMyNotes, MyNotesMainFragment::class.java)
        tab(R.id.tProfile, SettingsMainFragment::class.java)
        tab(R.id.tDevelop, DevMainFragment::class.java)
        tab(R.id.tSignUp, SignUpMainFragment::class.java)
    }

    @Test
    fun homeShowsTheBlocksAndStoriesAndAStoryOpensPagesBySwipeAndIsMarkedViewed() {
        logIn()
        host.runUntil { host.texts().containsAll(listOf("Врач онлайн", "Дежурный врач", "Узкие специалисты", "Check-up in 15 minutes", "Keep your files")) }
        // The greeting ends with the demo account's first name.
        assertTrue(host.texts().any { it.endsWith(", Анна!") })

        assertTrue(click("Check-up in 15 minutes"))
        val intent = started { it.component?.className == StoriesActivity::class.java.name }
        // The shadow only records the launch, so the viewer is built and set up with that same
        // intent.
        val stories = Robolectric.buildActivity(StoriesActivity::class.java, intent).setup()
        // The viewer opens on the story tapped.
        host.runUntil { host.texts(stories.get().window.decorView).any { it == "Check-up online" || it == "Book a specialist" } }

        val pager = stories.get().findViewById<ViewPager>(R.id.viewPager)
        swipeLeft(pager)
        // After the swipe the pager must sit on its second page, which shows the next story's
        // text.
        host.runUntil { pager.currentItem == 1 && host.texts(stories.get().window.decorView).contains("Your medical files") }
        stories.pause().stop().destroy()

        // Home reloads the stories once a frame is marked viewed: the story swiped to is read, and
        // the first frame of the one tapped.
        val repository = koin.get<StoriesRepository>()
        host.runUntil { repository.getStoriesFromCache().firstOrNull { it.id == 2 }?.read == true }
        // For the story that was tapped, only its first frame is asserted as read.
        assertTrue(repository.getStoriesFromCache().first { it.id == 1 }.content.first().read)
    }

    @Test
    fun theBellOpensTheNotificationsFromTheBackendAndTheirReadStateIsSentBack() {
        logIn()
        host.runUntil { content is SignUpMainFragment && content!!.isResumed }
        host.view<View>(R.id.bNotification).performClick()
        host.runUntil { host.screen is NotificationsScreen && host.texts().contains("Test results are ready") }
        assertTrue(host.texts().containsAll(listOf("Your consultation with a therapist is confirmed", "Welcome to the service")))

        val repository = koin.get<NotificationsRepository>()
        // Each check loads the notifications from the server again and blocks, until every one
        // comes back read, which shows the app sent their read state.
        host.runUntil { repository.loadNotificationsFromServer().blockingGet().all { it.isRead } }
    }

    @Test
    fun theDeveloperTabOpensTheScreensItLists() {
        logIn()
        tab(R.id.tDevelop, DevMainFragment::class.java)
        assertTrue(click("Select a region"))
        host.runUntil { host.screen is SelectRegionRegistrationScreen }
    }

    @Test
    fun aCardWithAnAppLinkOpensTheAppsDeeplink() {
        logIn()
        host.runUntil { host.texts().contains("Дежурный врач") }
        assertTrue(click("Дежурный врач"))
        val opened = started { it.action == Intent.ACTION_VIEW }
        // The link is the app's deeplink scheme from its resources, followed by the duty path and
        // its query.
        assertEquals(host.activity.getString(R.string.deeplink) + "://duty?specialisationId=1&ageGroup=2", opened.dataString)
    }

    @Test
    fun withTheBackendOutTheNotificationsShownLastAreShownFromTheCache() {
        logIn()
        host.runUntil { content is SignUpMainFragment && content!!.isResumed }
        host.view<View>(R.id.bNotification).performClick()
        host.runUntil { host.screen is NotificationsScreen && host.texts().contains("Test results are ready") }
        host.view<View>(R.id.bBack).performClick()
        host.runUntil { host.screen is MainScreen }

        // With the server shut down, the bell must still bring up the same notification, now from
        // what the first visit cached.
        host.server.shutdown()
        host.view<View>(R.id.bNotification).performClick()
        host.runUntil { host.screen is NotificationsScreen && host.texts().contains("Test results are ready") }
    }

    @Test
    fun theCalendarMarksTheDaysWithEventsAndListsADaysEventsAndAllEvents() {
        logIn()
        tab(R.id.tMyNotes, MyNotesMainFragment::class.java)
        host.view<View>(R.id.bCalendar).performClick()
        host.runUntil { host.screen is CalendarScreen && host.view<View>(R.id.vgContent).isShown }

        // The consultations the backend holds for the user; some fall in the month shown.
        val events = koin.get<ConsultationsRepository>().loadAllConsultations().blockingGet()
        // It opens on today, listing today's.
        host.runUntil { listed().any { events.first { it.isToday() }.doctor.fullName in it } }
        // Only events of the current month and year can be marked on the month shown.
        val thisMonth = events.filter { it.slotDate.monthOfYear == LocalDate.now().monthOfYear && it.slotDate.year == LocalDate.now().year }
        val event = thisMonth.first()
        // Waits until the first such event's day shows its indicators, so the marks are in place
        // before every day is checked.
        host.runUntil { day(event.slotDate.dayOfMonth)?.findViewById<View>(R.id.vgEventsIndicatorsContainer)?.visibility == View.VISIBLE }
        (1..LocalDate.now().dayOfMonth().maximumValue).forEach { date ->
            val marked = day(date)!!.findViewById<ViewGroup>(R.id.vgEventsIndicatorsContainer).run { visibility == View.VISIBLE && childCount > 0 }
            // If this month's events fall on the 3rd and the 17th, only those two cells may show a
            // visible, non-empty indicator row. day(date)!! fails if a day of the month has no
            // cell.
            assertEquals("day $date", thisMonth.any { it.slotDate.dayOfMonth == date }, marked)
        }

        // day() matches the number only among fully opaque tvDay cells, then takes their nearest
        // clickable ancestor.
        day(event.slotDate.dayOfMonth)!!.performClick()
        host.runUntil { listed().any { event.doctor.fullName in it } }
        // Events on any other date must not appear in that day's list.
        assertTrue(events.filter { it.slotDate != event.slotDate }.none { other -> listed().any { other.doctor.fullName in it } })

        host.view<View>(R.id.bList).performClick()
        host.runUntil { host.screen is EventsListScreen && events.all { e -> listed().any { e.doctor.fullName in it } } }
        // The loader has stopped, and today's date heads its events.
        assertFalse(host.view<View>(R.id.pbEvents).isShown)
        // Today's date, in the formatter's day form, must be among the listed texts.
        assertTrue(koin.get<DateTimeFormatter>().toHumanReadableDays(LocalDate.now(), DateTimeFormatter.MonthForm.SECOND, true) in listed())
    }

    /** Opens My notes and waits for its lists; from then on the consultations' call fails with [ordersFailure]. */
    private fun openMyNotesThenFailTheConsultations() {
        logIn()
        tab(R.id.tMyNotes, MyNotesMainFragment::class.java)
        // Waits until My notes has at least one list and none of its lists shows progress, so the
        // first load of consultations is over.
        host.runUntil {
            host.fragments().mapNotNull { it.view?.findViewById<View>(R.id.rvScreenContent) }
                .let { lists -> lists.isNotEmpty() && lists.none { it.findViewById<View>(R.id.progress).isShown } }
        }
        // The failure is installed only after that first load. From then on, requests for the
        // orders path get a 500 whose error message is ordersFailure.
        host.server.page("GET", "/api/v1/user/orders") {
            MockResponse().setResponseCode(500).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody("{\"success\": false, \"data\": {\"error\": {\"code\": 500, \"message\": \"$ordersFailure\"}}}")
        }
    }

    /**
     * This is declared below its first use in the source, but it is initialized with the instance,
     * before any test runs.
     */
    private val ordersFailure = "Заказы недоступны"

    /** Whether a dialog shown shows the consultations' failure; it closes them. */
    private fun ordersFailureShown(): Boolean = host.activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
        .filter { dialog -> dialog.dialog?.window?.decorView?.let { ordersFailure in host.texts(it) } == true }
        .onEach { it.dismiss() }.isNotEmpty()

    @Test
    fun aPullToRefreshOfMyNotesThatFailsShowsTheErrorAndStopsItsSpinner() {
        openMyNotesThenFailTheConsultations()
        // Both list screens of My notes are pulled in turn, and each must exist exactly once.
        listOf(CompleteConsultationScreen::class.java, PlannedConsultationScreen::class.java).forEach { type ->
            val refresh = host.fragments().filterIsInstance(type).single().requireView().findViewById<SwipeRefreshLayout>(R.id.srlConsultation)
            // A finger pulls the list down from its top, further than the pull that refreshes.
            val x = refresh.width / 2f
            // The events carry time zero and are dispatched straight to the layout.
            fun touch(action: Int, y: Float) = refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
            // The finger goes down at y 0, moves 20 px at a time to y 1200 over 60 moves, and
            // lifts there.
            touch(MotionEvent.ACTION_DOWN, 0f)
            (1..60).forEach { touch(MotionEvent.ACTION_MOVE, it * 20f) }
            touch(MotionEvent.ACTION_UP, 1200f)
            host.runUntil { refresh.isRefreshing }
            // The spinner's animation, at whose end the layout calls its listener, runs as it is
            // drawn, and nothing draws here: the listener is called as that end does.
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // ordersFailureShown dismisses the dialogs it matches, so each screen in the loop must
            // raise its own.
            host.runUntil { ordersFailureShown() }
            host.runUntil { !refresh.isRefreshing }
        }
    }

    @Test
    fun theCalendarShowsTheErrorOfItsConsultationsThatKeepFailing() {
        openMyNotesThenFailTheConsultations()

        host.view<View>(R.id.bCalendar).performClick()
        // The calendar loads the consultations again, which keep failing, so it must show its own
        // error dialog.
        host.runUntil { host.screen is CalendarScreen && ordersFailureShown() }
    }

    /** The texts of the top screen's list of events, scrolled through from top to bottom as the user does. */
    private fun listed(): List<String> {
        val list = host.view<RecyclerView>(R.id.rvEvents)
        // Each position is scrolled to and the main looper idled for 50 ms so its row is bound.
        // The texts of all rows then visible are collected, so a text can appear more than once.
        return (0 until (list.adapter?.itemCount ?: 0)).flatMap { position ->
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            host.texts(list)
        }
    }

    /** The cell of the [date] of the month the calendar shows. */
    private fun day(date: Int): View? = (host.view<ViewGroup>(R.id.calendar).getChildAt(0) as? ViewGroup)?.findAll(R.id.tvDay).orEmpty()
        .firstOrNull { (it as TextView).text.toString() == date.toString() && it.alpha == 1f }
        ?.let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }

    /**
     * Pre-order: the view itself comes before the matches in its subtree.
     */
    private fun View.findAll(id: Int): List<View> =
        (if (this.id == id) listOf(this) else emptyList()) +
            ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).findAll(id) } } ?: emptyList())
}
