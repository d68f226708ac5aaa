// Stand-in for com.rw.keyboardlistener (KeyboardUtils), which is published only on JitPack and is
// not served by any registry reachable here. Written from the app's calls, in ui/main/MainScreen:
// addKeyboardToggleListener(activity, listener) and removeKeyboardToggleListener(listener).
package com.rw.keyboardlistener

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

object KeyboardUtils {

    private val added = mutableMapOf<SoftKeyboardToggleListener, Pair<View, ViewTreeObserver.OnGlobalLayoutListener>>()

    fun interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    /**
     * Calls [listener] whenever the soft keyboard of [activity]'s window shows or hides, and once
     * at the first layout. The keyboard counts as shown while the window's visible display frame
     * is shorter than its root view by more than [KEYBOARD_MIN_SHARE] of the root's height.
     */
    @JvmStatic
    fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
        val root = activity.window.decorView.rootView
        var wasVisible: Boolean? = null
        val frame = Rect()
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            root.getWindowVisibleDisplayFrame(frame)
            val visible = root.height - frame.height() > root.height * KEYBOARD_MIN_SHARE
            if (visible != wasVisible) {
                wasVisible = visible
                listener.onToggleSoftKeyboard(visible)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        added[listener] = root to layoutListener
    }

    /** Stops calling [listener], which [addKeyboardToggleListener] was given. */
    @JvmStatic
    fun removeKeyboardToggleListener(listener: SoftKeyboardToggleListener) {
        added.remove(listener)?.let { (root, layoutListener) ->
            root.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    private const val KEYBOARD_MIN_SHARE = 0.15f
}
