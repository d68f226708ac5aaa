package ru.velnevan.app

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import backend.BackendServer
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.ui.enter_promo_code.EnterPromoCodeScreen
import ru.velnevan.app.views.EditTextWithTitleDrView
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.ui.MainActivity
import ru.velnevan.app.ui.create_medcard.CreateMedcardScreen
import ru.velnevan.app.ui.login.code.LoginCodeScreen
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import java.time.Duration

/**
 * The host's part, under Robolectric: the backend replacement in-process, the app's host setting
 * pointed at it, and MainActivity started under the app's own Application.
 */
class AppHost(val server: BackendServer = BackendServer().start()) {
    /** Errors no code of the app caught; [close] fails the test with the first. */
    private val uncaught = java.util.concurrent.ConcurrentLinkedQueue<Throwable>()

    init {
        // An uncaught error fails the test here, instead of ending the test JVM through the crash
        // handler the analytics library installs.
        Thread.setDefaultUncaughtExceptionHandler { _, error -> uncaught.add(error) }
        // The JDK's HttpURLConnection (Glide's default fetcher of images) keeps connections alive and drains their
        // unread rest on a cleaner thread; a test's end closes the backend under it, and that read fails there.
        System.setProperty("http.keepAlive", "false")
        // Android starts the content providers the manifest declares, Firebase's among them;
        // Robolectric starts none. Firebase's instances outlive a test's Application.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        }
        // Robolectric's sandbox keeps ProcessLifecycleOwner, with the counts of earlier tests'
        // activities; a new process starts with none started and its pause and stop sent.
        val process = ProcessLifecycleOwner.get()
        listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        GlobalContext.get().get<HostsRepository>().changeCurrentHost(server.host)
    }

    /** MainActivity's lifecycle: stop and start it as the user leaving the app and coming back does. */
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    val activity: MainActivity = controller.get()

    /** The screen on top of the screens' container. */
    val screen: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.vgScreensContainer)

    /**
     * Runs the main looper, while the app's calls run on their own threads, until [done] holds; [tick] moves it on
     * between checks ([step] unless named).
     */
    fun runUntil(timeout: Duration = Duration.ofSeconds(60), tick: () -> Unit = ::step, done: () -> Boolean) {
        val end = System.nanoTime() + timeout.toNanos()
        while (!done()) {
            check(System.nanoTime() < end) { "Timed out on ${screen?.javaClass?.simpleName}" }
            Thread.sleep(10)
            tick()
        }
    }

    /**
     * Moves the main looper's clock 100 ms on and runs the tasks then due, as idleFor does. Frames
     * move the clock themselves, so a screen that lays itself out again on every frame (the
     * expert's collapsing app bar) keeps tasks due for ever: the step stops once its frames have
     * moved the clock another second, time enough for the app's animations.
     */
    fun step() {
        val looper = shadowOf(Looper.getMainLooper())
        ShadowSystemClock.advanceBy(Duration.ofMillis(100))
        val end = SystemClock.uptimeMillis() + 1000
        while (!looper.isIdle && SystemClock.uptimeMillis() < end) looper.runOneTask()
    }

    /**
     * Runs the main looper's next task, or moves its clock 10 ms on when none is due: as a tick of
     * [runUntil], it catches a screen as it opens, before the backend's answers reach it.
     */
    fun oneTask() {
        val looper = shadowOf(Looper.getMainLooper())
        if (looper.isIdle) ShadowSystemClock.advanceBy(Duration.ofMillis(10)) else looper.runOneTask()
    }

    /**
     * The app opens its own velnevan:// links (a home card's dr:// link) as a browser tab; this hands
     * the link back to MainActivity, as the browser does.
     */
    fun followLink() {
        var link: Intent? = null
        runUntil {
            link = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.data?.scheme == "velnevan" }
            link != null
        }
        controller.newIntent(link)
    }

    /** Clicks the home card titled [title], scrolling the home list down to it, and follows its link. */
    fun openHomeCard(title: String) {
        runUntil { clickListed(title) }
        followLink()
    }

    /**
     * Clicks the row showing [text] in [view] (the screen on top unless named); while none shows it,
     * scrolls the lists there by [dy] (down a little unless named: they lay out only the rows on
     * screen) and gives false.
     */
    fun clickListed(text: String, view: View = screen!!.requireView(), dy: Int = 300): Boolean =
        clickRow(text, view) || false.also { lists(view).forEach { it.scrollBy(0, dy) } }

    /** The lists shown in [view]. */
    fun lists(view: View = screen!!.requireView()): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view).filter { it.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** [manager]'s fragments, each followed by its children's. */
    fun fragments(manager: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The texts of the last dialog shown, joined; null while there is none. */
    fun errorShown(): String? = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
        .lastOrNull()?.dialog?.window?.decorView?.let { texts(it).joinToString() }

    /**
     * On the bank card screen, Enter a promo code: a wrong code gets the backend's "Промокод не
     * найден" and can't be accepted; HEALTH50 (half off) is accepted, back to the card screen.
     */
    fun applyHalfOffCoupon() {
        view<View>(R.id.bEnterPromoCode).performClick()
        runUntil { screen is EnterPromoCodeScreen }
        val code = view<EditTextWithTitleDrView>(R.id.etPromoCode).input
        code.setText("WRONG")
        runUntil { view<TextView>(R.id.tvError).run { isShown && text.toString() == "Промокод не найден" } }
        check(!view<View>(R.id.bAccept).isEnabled) { "A wrong promo code can be accepted" }
        code.setText("HEALTH50")
        runUntil { view<View>(R.id.bAccept).isEnabled }
        view<View>(R.id.bAccept).performClick()
    }

    /**
     * On the medcard form, opens a field's picker and saves [item] (what it offers first if none), turned to as a finger
     * turns its drum.
     */
    fun pick(field: Int, item: String? = null) {
        view<View>(field).performClick()
        runUntil(tick = ::oneTask) { screen !is CreateMedcardScreen }
        // The date's wheels have no drum list.
        val drum: RecyclerView? = screen!!.requireView().findViewById(R.id.rvItems)
        // A drum's Save comes with its list, never before it.
        if (drum != null) check(view<View>(R.id.bSave).isShown == drum.adapter!!.itemCount > 0) { "Save without a list" }
        // The sheet's own posted set-up runs before anything waits on it or taps it.
        step()
        runUntil { drum == null || drum.childCount > 0 && (item == null || item in texts(drum)) }
        if (item != null) {
            step()
            val row = (0 until drum!!.childCount).map(drum::getChildAt).first { (it as? TextView)?.text?.toString() == item }
            drum.scrollBy(0, (row.top + row.bottom - drum.height) / 2)
            step()
        }
        view<View>(R.id.bSave).performClick()
        step()
        runUntil { screen is CreateMedcardScreen }
    }

    /** The texts shown on screen, top to bottom. */
    fun texts(view: View = activity.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the row of a list on the screen on top that shows [text]; false while no clickable row shows it. */
    fun clickRow(text: String, view: View = screen!!.requireView()): Boolean = when {
        view is TextView && view.text.toString() == text ->
            generateSequence(view as View) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }?.performClick() == true
        view is ViewGroup -> (0 until view.childCount).any { clickRow(text, view.getChildAt(it)) }
        else -> false
    }

    /** Taps [view] as a finger does, [x], [y] from its top left (its middle unless named): what lies there on the window gets the touch. */
    fun tap(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        val at = IntArray(2).also(view::getLocationInWindow)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + x, at[1] + y, 0))
        }
    }

    /** Collapses the screen's header (appbarLayout) and scrolls its content (vgContent) to the end. */
    fun collapseAndScrollToEnd() {
        view<AppBarLayout>(R.id.appbarLayout).setExpanded(false, false)
        step()
        view<NestedScrollView>(R.id.vgContent).run { scrollTo(0, getChildAt(0).height - height) }
        step()
    }

    /** Whether [view] ends at or above the top of [panel] on screen. */
    fun endsAbove(view: View, panel: View): Boolean {
        val top = { v: View -> IntArray(2).also(v::getLocationOnScreen)[1] }
        return top(view) + view.height <= top(panel)
    }

    /** The view with [id] on the screen on top. */
    fun <T : View> view(id: Int): T = screen!!.requireView().findViewById(id)

    /**
     * Ends MainActivity, so the screens' calls stop, then stops the backend; calls still in flight
     * may keep it from finishing its queue, and stops Koin. Fails with the first error nothing caught.
     */
    fun close() {
        try {
            // Only the steps it hasn't taken: the process lifecycle counts each pause and stop.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
            if (!activity.isDestroyed) controller.destroy()
            runCatching { server.shutdown() }
            uncaught.firstOrNull()?.let { throw AssertionError("Uncaught error", it) }
        } finally {
            stopKoin()
        }
    }

    companion object {
        val PIN_KEYS = listOf(
            R.id.bKey0, R.id.bKey1, R.id.bKey2, R.id.bKey3, R.id.bKey4,
            R.id.bKey5, R.id.bKey6, R.id.bKey7, R.id.bKey8, R.id.bKey9,
        )

        /**
         * Starts the app with on-boarding watched; the catalogue's demo user, whose profile the
         * server holds, logs in by phone with the code the server sent and creates PIN 1234.
         */
        fun loggedIn(server: BackendServer = BackendServer().start()): AppHost {
            val koin = GlobalContext.get()
            koin.get<WatchOnBoardingService>().markOnBoardingAsWatched()
            return AppHost(server).apply {
                runUntil { screen is LoginPhoneScreen && view<EditText>(R.id.etPhone).text.toString() == "+7 (" }
                view<EditText>(R.id.etPhone).append("9000000001")
                runUntil { screen is LoginCodeScreen }
                view<EditText>(R.id.etCode).setText(koin.get<LoginByPhoneService>().serverReceivedCode)
                runUntil { screen is CreatePinCodeScreen }
                "1234".forEach { view<View>(PIN_KEYS[it - '0']).performClick() }
                runUntil { screen is MainScreen }
            }
        }
    }
}
