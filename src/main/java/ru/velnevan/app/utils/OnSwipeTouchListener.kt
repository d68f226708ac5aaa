package ru.velnevan.app.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A touch listener that turns gestures into callbacks: a fling longer than SWIPE_THRESHOLD px and
 * faster than SWIPE_VELOCITY_THRESHOLD px/s along its main axis is a swipe, a single tap is
 * onClick and a long press onLongClick. Every event is also passed to onTouchView, whose result is
 * what onTouch returns. All callbacks do nothing by default.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private var touchedView: View? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            touchedView?.let { onClick(it) }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            onLongClick()
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1 ?: return false
            val diffX = e2.x - start.x
            val diffY = e2.y - start.y
            if (abs(diffX) > abs(diffY)) {
                if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) onSwipeRight() else onSwipeLeft()
                    return true
                }
            } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) onSwipeBottom() else onSwipeTop()
                return true
            }
            return false
        }
    })

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        touchedView = view
        gestureDetector.onTouchEvent(event)
        return onTouchView(view, event)
    }

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    open fun onSwipeTop() {}

    open fun onSwipeBottom() {}

    open fun onClick(view: View) {}

    open fun onLongClick() {}

    open fun onTouchView(view: View, event: MotionEvent): Boolean = false

    private companion object {
        const val SWIPE_THRESHOLD = 100
        const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
