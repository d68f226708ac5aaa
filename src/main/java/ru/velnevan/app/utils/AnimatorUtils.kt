/*
 * Listener helpers for Animator: two adapt a single lambda to one AnimatorListener event and leave
 * the other events empty, and one keeps a view disabled while an ObjectAnimator runs.
 */
package ru.velnevan.app.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

/**
 * Each call adds a new listener, so calling it twice runs both callbacks; the finished animator is
 * passed to the callback.
 */
fun Animator.addOnEndListener(callback: (Animator) -> Unit) {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) = callback(animation)
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    })
}

fun Animator.addOnStartListener(callback: (Animator) -> Unit) {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = callback(animation)
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    })
}

/**
 * The view is disabled on start and enabled on end whatever its earlier enabled state was; a
 * cancel still re-enables it because Android calls onAnimationEnd after onAnimationCancel.
 */
fun ObjectAnimator.disableViewDuringAnimation(view: View) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            view.isEnabled = false
        }
        override fun onAnimationEnd(animation: Animator) {
            view.isEnabled = true
        }
    })
}
