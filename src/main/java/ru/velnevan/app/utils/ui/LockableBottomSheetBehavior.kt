/*
 * Every touch and nested-scroll callback of BottomSheetBehavior is guarded by isLocked, so this
 * one flag turns the user's dragging of the sheet off and on.
 */
package ru.velnevan.app.utils.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A BottomSheetBehavior the user cannot drag while isLocked is true. Touches and nested scrolls
 * are then left to the sheet's content; state changes made in code still work.
 */
class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * It is read on every callback, so a change applies from the next event on. It does not move
     * the sheet from its current state.
     */
    var isLocked: Boolean = false

    /**
     * While locked, false lets the event go on to the child views, and && keeps super from running
     * at all.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        !isLocked && super.onInterceptTouchEvent(parent, child, event)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        !isLocked && super.onTouchEvent(parent, child, event)

    /**
     * False tells CoordinatorLayout that this behavior takes no part in the nested scroll that is
     * starting, so the content scrolls on its own.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean =
        !isLocked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Leaving consumed untouched while locked gives the whole dy to the scrolling child.
        if (!isLocked) super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        if (!isLocked) super.onStopNestedScroll(coordinatorLayout, child, target, type)
    }

    /**
     * While locked the sheet takes no fling, so the content flings instead.
     */
    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean =
        !isLocked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
}
