/*
 * Routes the app's screen navigation through the activity's support FragmentManager. init stores a
 * weak reference to the activity and two container ids, and every later call gets the activity
 * from that reference; once the activity is gone, each call does nothing or returns 0, null or
 * false. Ordinary screens are added to the screen container and pushed onto the back stack under
 * their tag. The PIN wall lives in its own container outside the back stack. Most calls that
 * change fragments return early once the fragment manager has saved its state, and init must run
 * first.
 */
package ru.velnevan.app.base.screens_manager

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.lang.ref.WeakReference
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.logD

class ScreensManagerImpl : ScreensManager {

    private companion object {
        const val LOG_TAG = "ScreensManager"
    }

    private var mPinCodeWallContainerId = 0
    /**
     * Held weakly so the manager does not keep a destroyed activity alive; because it is lateinit,
     * calling any method before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivityWeakRef: WeakReference<AppCompatActivity>

    /**
     * Readable elsewhere in the module, but only init sets it.
     */
    internal var mScreenContainerId: Int = 0
        private set

    fun init(
        activity: AppCompatActivity,
        @IdRes screenContainerId: Int,
        @IdRes pinCodeWallContainerId: Int
    ) {
        mActivityWeakRef = WeakReference(activity)
        mScreenContainerId = screenContainerId
        mPinCodeWallContainerId = pinCodeWallContainerId
    }

    override fun showPinCodeWall(screen: Fragment) {
        val activity = mActivityWeakRef.get() ?: return
        if (activity.supportFragmentManager.isStateSaved) return
        // Only one PIN wall at a time: if its container already holds a fragment, the new screen
        // is dropped rather than replacing the old one.
        if (activity.supportFragmentManager.findFragmentById(mPinCodeWallContainerId) != null) return

        activity.hideSoftwareKeyboard()
        // Committed without addToBackStack, so back navigation never reveals or removes the wall;
        // hidePinCodeWall takes it down.
        activity.supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(mPinCodeWallContainerId, screen, null)
            .commitAllowingStateLoss()
    }

    override fun hidePinCodeWall() {
        val activity = mActivityWeakRef.get() ?: return
        if (activity.supportFragmentManager.isStateSaved) return
        activity.hideSoftwareKeyboard()
        // The keyboard is hidden even when no wall is showing.
        val screen = activity.supportFragmentManager.findFragmentById(mPinCodeWallContainerId) ?: return

        activity.supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .remove(screen)
            .commitAllowingStateLoss()
    }

    override fun showScreen(screen: Fragment, showScreenSettings: ShowScreenSettings, tag: String?) {
        logD(LOG_TAG, "Current screen: ${screen.javaClass.name}")
        val activity = mActivityWeakRef.get() ?: return
        // The fragment transaction runs in the callback passed to hideSoftwareKeyboard, with 300L
        // as the argument for bottom sheets and 0L for other screens.
        activity.hideSoftwareKeyboard(
            // TODO: Незакрывать клавиатуру при переходе между экранами имеющими инпуты
            // TODO: И закрывать клавиатуру при переходе на экраны, где нет поля для ввода
            if (screen is MvpBottomSheetFragment<*>) 300L else 0L
        ) {
            // A chat screen shown under its own tag replaces the previous instance with that tag
            if (ChatScreen::class.java.name == tag) {
                // Any earlier chat fragment with this tag is removed synchronously with commitNow,
                // so the add below does not leave two fragments under one tag. This branch skips
                // the saved-state check and the same-class check that the ordinary path makes.
                val f: Fragment? = activity.supportFragmentManager.findFragmentByTag(tag)
                if (f != null) {
                    activity.supportFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .remove(f)
                        .commitNowAllowingStateLoss()
                }
                activity.supportFragmentManager.beginTransaction()
                    .apply {
                        // The given enter and exit resources also fill the pop-enter and pop-exit
                        // slots.
                        if (showScreenSettings.customAnimation != null) {
                            setCustomAnimations(
                                showScreenSettings.customAnimation.enter,
                                showScreenSettings.customAnimation.exit,
                                showScreenSettings.customAnimation.enter,
                                showScreenSettings.customAnimation.exit
                            )
                        } else {
                            // Without a custom animation, bottom sheets fade in and other screens
                            // use the standard open transition.
                            if (screen is MvpBottomSheetFragment<*>) {
                                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            } else {
                                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            }
                        }
                    }
                    .add(mScreenContainerId, screen, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss()
                return@hideSoftwareKeyboard
            }
            if (activity.supportFragmentManager.isStateSaved) return@hideSoftwareKeyboard
            val currentScreen: Fragment? = activity.supportFragmentManager.findFragmentById(mScreenContainerId)
            // Showing the class already on top does nothing. For example, opening the same screen
            // twice in a row leaves one instance. The comparison uses the exact class.
            if (currentScreen?.javaClass == screen.javaClass) return@hideSoftwareKeyboard

            // The screen is added rather than replaced, so the previous screen stays in the
            // container underneath it. The back stack entry is named by tag, which lets
            // popFragment(tag) pop back to it.
            activity.supportFragmentManager.beginTransaction()
                .apply {
                    if (showScreenSettings.customAnimation != null) {
                        setCustomAnimations(
                            showScreenSettings.customAnimation.enter,
                            showScreenSettings.customAnimation.exit,
                            showScreenSettings.customAnimation.enter,
                            showScreenSettings.customAnimation.exit
                        )
                    } else {
                        if (screen is MvpBottomSheetFragment<*>) {
                            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        } else {
                            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        }
                    }
                }
                .add(mScreenContainerId, screen, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
        }
    }

    override fun resetStackAndShowScreen(screen: Fragment) {
        logD(LOG_TAG, "Current screen: ${screen.javaClass.name}")
        val activity = mActivityWeakRef.get() ?: return
        if (activity.supportFragmentManager.isStateSaved) return

        activity.hideSoftwareKeyboard()
        // Pops every back stack entry. The pop is queued, and the replace below runs after it in
        // the same queue.
        activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Not added to the back stack, so afterwards getBackStackEntryCount reports 0 and back
        // cannot leave this screen. The tag is the screen's class name.
        activity.supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(mScreenContainerId, screen, screen.javaClass.name)
            .commitAllowingStateLoss()
    }

    override fun getBackStackEntryCount(): Int {
        val activity = mActivityWeakRef.get() ?: return 0
        val stack = activity.supportFragmentManager ?: return 0
        return stack.backStackEntryCount
    }

    override fun closeTopScreen() {
        val activity = mActivityWeakRef.get() ?: return
        if (activity.supportFragmentManager.isStateSaved) return
        activity.hideSoftwareKeyboard()
        val screen = activity.supportFragmentManager.findFragmentById(mScreenContainerId) ?: return

        // A bottom sheet is dismissed through hide() instead of a back stack pop.
        if (screen is MvpBottomSheetFragment<*>) {
            screen.hide()
        } else {
            activity.supportFragmentManager.popBackStack()
        }
    }

    override fun back() {
        val activity = mActivityWeakRef.get() ?: return
        // Unlike closeTopScreen, this has no saved-state check and no bottom-sheet case; it only
        // queues a pop of the top entry.
        activity.supportFragmentManager?.popBackStack()
    }

    override fun closeScreenWithTag(tag: String) {
        val activity = mActivityWeakRef.get() ?: return
        if (activity.supportFragmentManager.isStateSaved) return

        // Removes the fragment in a synchronous commit; any back stack entry that added it is not
        // popped here.
        val screen = activity.supportFragmentManager.findFragmentByTag(tag) ?: return
        activity.supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .remove(screen)
            .commitNowAllowingStateLoss()
    }

    override fun closeUntil(screenClass: Class<*>, inclusive: Boolean, needTransition: Boolean) {
        val activity = mActivityWeakRef.get() ?: return
        if (activity.supportFragmentManager.isStateSaved) return
        activity.hideSoftwareKeyboard()

        // Takes screens off one at a time until screenClass is on top. For a stack A, B, C and
        // closeUntil(A), it removes C, then B, and stops at A; with inclusive set, A goes as well.
        while (true) {
            val currentScreen = activity.supportFragmentManager.findFragmentById(mScreenContainerId)
            // An empty container ends the loop. This is also how it stops when no screen of
            // screenClass is present, after every screen has been removed.
            if (currentScreen == null) {
                return
            } else if (currentScreen.javaClass == screenClass) {
                if (inclusive) {
                    activity.supportFragmentManager.popBackStack()
                    activity.supportFragmentManager.beginTransaction().apply {
                        if (needTransition) setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        remove(currentScreen)
                    }.commitNow()
                }
                return
            } else {
                // The pop is only queued, while commitNow removes the fragment at once, so the
                // next findFragmentById sees the screen beneath it.
                activity.supportFragmentManager.popBackStack()
                activity.supportFragmentManager.beginTransaction().apply {
                    if (needTransition) setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    remove(currentScreen)
                }.commitNow()
            }
        }
    }

    override fun popFragment(tag: String) {
        val activity = mActivityWeakRef.get() ?: return
        // Pops back to and including the newest entry named tag, the name showScreen gives from
        // its tag; if no entry has that name, nothing is popped.
        activity.supportFragmentManager?.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun findFragmentByTag(tag: String): Fragment? {
        val activity = mActivityWeakRef.get() ?: return null
        return activity.supportFragmentManager?.findFragmentByTag(tag)
    }

    override fun verifyShowScreen(value: String): Boolean {
        val activity = mActivityWeakRef.get() ?: return false
        val fragment = activity.supportFragmentManager?.findFragmentByTag(value) ?: return false
        // True only if a fragment has this tag and Fragment.isVisible holds: it is added, not
        // hidden, and has a visible view attached to a window.
        return fragment.isVisible
    }
}
