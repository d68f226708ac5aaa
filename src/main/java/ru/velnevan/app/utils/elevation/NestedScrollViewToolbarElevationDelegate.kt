/*
 * Raises a toolbar's elevation as a NestedScrollView scrolls down, following the scroll offset
 * until it reaches a cap. Construction registers a scroll listener on the view. Each scroll change
 * goes to an overridable hook, which clamps the offset, converts it with dpf and applies it
 * through ViewCompat.
 */
package ru.velnevan.app.utils.elevation

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import java.lang.ref.WeakReference
import ru.velnevan.app.utils.dpf

open class NestedScrollViewToolbarElevationDelegate(
    toolbar: View,
    nestedScrollView: NestedScrollView,
    private val maxElevation: Int
) : ToolbarElevationDelegate<NestedScrollView> {

    /**
     * Held weakly; once the toolbar is collected, elevation updates are skipped.
     */
    private val toolbarRef: WeakReference<View> = WeakReference(toolbar)

    private val onScrollListener: NestedScrollView.OnScrollChangeListener =
        NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollChange(
                v,
                scrollX,
                scrollY,
                oldScrollX,
                oldScrollY
            )
        }

    init {
        attachTo(nestedScrollView)
    }

    final override fun attachTo(view: NestedScrollView) {
        // This is a setter, so it replaces any scroll-change listener already on the view.
        view.setOnScrollChangeListener(onScrollListener)
    }

    protected open fun onScrollChange(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        // Clamps the offset to the cap, which is then read as dp. Example: with maxElevation 8,
        // scrollY 30 gives 8 and scrollY 5 gives 5.
        val elevation = if (scrollY > maxElevation) maxElevation else scrollY
        changeToolbarElevation(elevation)
    }

    private fun changeToolbarElevation(elevationInDp: Int) {
        // Returns without changes when the toolbar is gone or has no context.
        val toolbar: View = toolbarRef.get()?.takeIf { it.context != null } ?: return

        val elevation = elevationInDp.dpf(toolbar.context)
        ViewCompat.setElevation(toolbar, elevation)
    }
}
