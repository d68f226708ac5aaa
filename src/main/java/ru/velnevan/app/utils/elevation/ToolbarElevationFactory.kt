/*
 * Builds the matching elevation delegate for a toolbar and either a RecyclerView or a
 * NestedScrollView, and does nothing when either view is null.
 */
package ru.velnevan.app.utils.elevation

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

object ToolbarElevationFactory {

    fun create(toolbar: View?, recyclerView: RecyclerView?, maxElevation: Int) {
        if (toolbar == null || recyclerView == null) return
        // The result is not kept here; the delegate attaches itself in its constructor and stays
        // reachable through the listener the list holds.
        RecyclerViewToolbarElevationDelegate(toolbar, recyclerView, maxElevation)
    }

    fun create(toolbar: View?, nestedScrollView: NestedScrollView?, maxElevation: Int) {
        if (toolbar == null || nestedScrollView == null) return
        NestedScrollViewToolbarElevationDelegate(toolbar, nestedScrollView, maxElevation)
    }
}
