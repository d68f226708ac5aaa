/*
 * Fades lists of views in and out with ValueAnimator, setting each view's alpha from the animated
 * value on every frame and calling visible(), invisible() or gone() at the start or end.
 * goneAndShowAnimation chains a fade-out and a fade-in, while the single fades start at once, or
 * after a delay for showAnimation. Null entries in the lists are skipped by the safe calls. The
 * same file also sets shared-element window transitions inflated from resources.
 */
package ru.velnevan.app.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.transition.Transition
import android.transition.TransitionInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

/**
 * Runs the two animators one after the other, so the default call lasts 300 + 300 = 600 ms and
 * onAnimationEndCallback fires only when the fade-in ends.
 */
fun goneAndShowAnimation(
    goneViews: List<View?>,
    visibleViews: List<View?>,
    goneDuration: Long = 300,
    visibleDuration: Long = 300,
    onAnimationEndCallback: () -> Unit = {}
) {
    AnimatorSet().apply {
        playSequentially(
            ValueAnimator.ofFloat(1f, 0f).apply {
                addUpdateListener { animation ->
                    goneViews.forEach { it?.alpha = animation.animatedValue as Float }
                }
                // When the fade-out ends, alpha goes back to 1f before gone() so those views are
                // opaque the next time they are shown, and the incoming views are made visible for
                // the fade-in.
                addOnEndListener {
                    goneViews.forEach {
                        it?.alpha = 1f
                        it?.gone()
                    }
                    visibleViews.forEach { it?.visible() }
                }
                interpolator = AccelerateInterpolator()
                duration = goneDuration
            },
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener { animation ->
                    visibleViews.forEach { it?.alpha = animation.animatedValue as Float }
                }
                addOnEndListener { onAnimationEndCallback.invoke() }
                interpolator = DecelerateInterpolator()
                duration = visibleDuration
            }
        )
        start()
    }
}

/**
 * In onAnimationStart each view is set to alpha 0 and made visible, so the fade rises from 0
 * rather than from its previous alpha; delay is applied as startDelay, in milliseconds.
 */
fun showAnimation(
    views: List<View?>,
    animationDuration: Long = 300,
    onAnimationEndCallback: () -> Unit = {},
    delay: Long = 0
) {
    ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener { animation ->
            views.forEach { it?.alpha = animation.animatedValue as Float }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                onAnimationEndCallback.invoke()
            }

            override fun onAnimationStart(animation: Animator) {
                views.forEach {
                    it?.alpha = 0f
                    it?.visible()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        this.startDelay = delay
        interpolator = DecelerateInterpolator()
        duration = animationDuration
        start()
    }
}

/**
 * Fades from 1f to 0f and then calls invisible(); alpha is left at 0, so showAnimation, which
 * starts from 0, can bring the views back.
 */
fun invisibleAnimation(
    views: List<View?>,
    animationDuration: Long = 300,
    onAnimationEndCallback: () -> Unit = {}
) {
    ValueAnimator.ofFloat(1f, 0f).apply {
        addUpdateListener { animation ->
            views.forEach { it?.alpha = animation.animatedValue as Float }
        }
        addOnEndListener {
            views.forEach { it?.invisible() }
            onAnimationEndCallback.invoke()
        }
        interpolator = AccelerateInterpolator()
        duration = animationDuration
        start()
    }
}

/**
 * Same fade as invisibleAnimation but ends with gone(); alpha again stays at 0 afterwards.
 */
fun goneAnimation(
    views: List<View?>,
    animationDuration: Long = 300,
    onAnimationEndCallback: () -> Unit = {}
) {
    ValueAnimator.ofFloat(1f, 0f).apply {
        addUpdateListener { animation ->
            views.forEach { it?.alpha = animation.animatedValue as Float }
        }
        addOnEndListener {
            views.forEach { it?.gone() }
            onAnimationEndCallback.invoke()
        }
        interpolator = AccelerateInterpolator()
        duration = animationDuration
        start()
    }
}

/**
 * transition is a transition resource id, inflated through createTransition and used for shared
 * elements entering this activity's window.
 */
fun Activity.setEnterTransition(transition: Int) {
    window.sharedElementEnterTransition = createTransition(transition)
}

fun Activity.setExitTransition(transition: Int) {
    window.sharedElementExitTransition = createTransition(transition)
}

private fun Context.createTransition(transition: Int): Transition =
    TransitionInflater.from(this).inflateTransition(transition)
