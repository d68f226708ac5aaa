package ru.velnevan.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.BackendServer
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.ui.MainActivity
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
        GlobalContext.get().get<HostsRepository>().changeCurrentHost(server.host)
    }

    /** MainActivity's lifecycle: stop and start it as the user leaving the app and coming back does. */
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    val activity: MainActivity = controller.get()

    /** The screen on top of the screens' container. */
    val screen: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.vgScreensContainer)

    /** Runs the main looper, while the app's calls run on their own threads, until [done] holds. */
    fun runUntil(timeout: Duration = Duration.ofSeconds(30), done: () -> Boolean) {
        val end = System.nanoTime() + timeout.toNanos()
        while (!done()) {
            check(System.nanoTime() < end) { "Timed out on ${screen?.javaClass?.simpleName}" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** The texts shown on screen, top to bottom. */
    fun texts(view: View = activity.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view with [id] on the screen on top. */
    fun <T : View> view(id: Int): T = screen!!.requireView().findViewById(id)

    /**
     * Ends MainActivity, so the screens' calls stop, then stops the backend; calls still in flight
     * may keep it from finishing its queue. Fails with the first error nothing caught.
     */
    fun close() {
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        runCatching { server.shutdown() }
        uncaught.firstOrNull()?.let { throw AssertionError("Uncaught error", it) }
    }
}
