/*
 * Switches a toolbar's elevation between zero and a cap as a RecyclerView scrolls. Construction
 * adds a scroll listener whose onScrolled goes to an overridable hook. The hook flattens the
 * toolbar at the top of the list and raises it to the cap on a downward scroll. Both views are
 * held weakly, and updates stop once either one is gone.
 */
package ru.velnevan.app.utils.elevation

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import ru.velnevan.app.utils.dpf

open class RecyclerViewToolbarElevationDelegate(
    toolbar: View,
    recyclerView: RecyclerView,
    private val maxElevation: Int
) : ToolbarElevationDelegate<RecyclerView> {


    private val toolbarRef: WeakReference<View> = WeakReference(toolbar)
    private val recyclerViewRef: WeakReference<RecyclerView> = WeakReference(recyclerView)

    private val onScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                this@RecyclerViewToolbarElevationDelegate.onScrolled(recyclerView, dx, dy)
            }
        }


    init {
        attachTo(recyclerView)
    }


    final override fun attachTo(view: RecyclerView) {
        // Adds to the list's other scroll listeners rather than replacing them.
        view.addOnScrollListener(onScrollListener)
    }


    protected open fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Reads the weakly held list, not the callback argument; if it is gone, nothing changes.
        val view = recyclerViewRef.get() ?: return

        when {
            // At the top, where the list cannot scroll up, elevation is 0 whatever dy is. An
            // upward scroll elsewhere leaves the elevation unchanged.
            !view.canScrollVertically(-1) -> changeToolbarElevation(0)
            dy > 0 -> changeToolbarElevation(maxElevation)
        }
    }

    private fun changeToolbarElevation(elevationInDp: Int) {
        val toolbar = toolbarRef.get()?.takeIf { it.context != null } ?: return

        val elevation = elevationInDp.dpf(toolbar.context)
        ViewCompat.setElevation(toolbar, elevation)
    }
}
