// Stand-in for com.rw.keyboardlistener (KeyboardUtils), which is published only on JitPack and is
// not served by any registry reachable here. Written from the app's one call, in ui/main/MainScreen:
// addKeyboardToggleListener(activity) { isOpen -> ... }.
package com.rw.keyboardlistener

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

object KeyboardUtils {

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
        root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            root.getWindowVisibleDisplayFrame(frame)
            val visible = root.height - frame.height() > root.height * KEYBOARD_MIN_SHARE
            if (visible != wasVisible) {
                wasVisible = visible
                listener.onToggleSoftKeyboard(visible)
            }
        })
    }

    private const val KEYBOARD_MIN_SHARE = 0.15f
}
