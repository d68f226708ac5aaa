/*
 * Extension helpers that act on an Activity's input method, toasts and window: hiding or showing
 * the soft keyboard, showing a toast, and switching whether the activity shows over the lock
 * screen and keeps the screen on. turnScreenOnAndKeyguardOff and turnScreenOffAndKeyguardOn work
 * as a pair, with the second undoing each setting the first makes.
 */
package ru.velnevan.app.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Asks the input method manager to hide the keyboard for the content view's window with no flags.
 * If an action is given, it is posted on that view and runs delay milliseconds later (300 ms by
 * default) on the UI thread, without waiting for the keyboard to finish hiding.
 */
fun Activity.hideSoftwareKeyboard(delay: Long = 300L, action: (() -> Unit)? = null) {
    findViewById<View>(android.R.id.content).let {
        with(getInputMethodManager()) { hideSoftInputFromWindow(it.windowToken, 0) }
        action?.let { a -> it?.postDelayed(a, delay) }
    }
}

/**
 * The same for the fragment's activity; nothing happens when the fragment has none.
 */
fun Fragment.hideSoftwareKeyboard(delay: Long = 300L, action: (() -> Unit)? = null) {
    activity?.hideSoftwareKeyboard(delay, action)
}

/**
 * Returns the Boolean from showSoftInput; the view normally needs focus for the keyboard to
 * appear.
 */
fun Activity.showKeyboard(view: View) =
    getInputMethodManager().showSoftInput(view, 0)

fun Activity.toast(text: String, length: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, text, length).show()

/**
 * On API 27 and above the activity-level setters are used as well. The window flags are added on
 * every API level, so older devices depend on the flags alone, and FLAG_KEEP_SCREEN_ON holds until
 * turnScreenOffAndKeyguardOn clears it.
 */
fun Activity.turnScreenOnAndKeyguardOff() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
    }
    window.addFlags(
            (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON))
}

/**
 * Reverts the API 27 activity settings and clears the window flags added in
 * turnScreenOnAndKeyguardOff.
 */
fun Activity.turnScreenOffAndKeyguardOn() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(false)
        setTurnScreenOn(false)
    }
    window.clearFlags(
            (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON))
}
