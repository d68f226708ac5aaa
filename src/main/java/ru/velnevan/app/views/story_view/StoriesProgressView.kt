package ru.velnevan.app.views.story_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.logD

/**
 * A row of progress segments, one per story frame. The current segment fills over the story
 * duration; when it is full the next one starts and the listener hears onNext, and after the last
 * one it hears onComplete.
 */
class StoriesProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface StoriesListener {
        fun onNext()
        fun onPrev()
        fun onComplete()
        fun onShowStoryOverlay()
    }

    private val segments = mutableListOf<Segment>()
    private var storyDuration = DEFAULT_DURATION
    private var current = 0
    private var animator: ValueAnimator? = null
    private var listener: StoriesListener? = null
    private var debugPosition = 0

    init {
        orientation = HORIZONTAL
    }

    /**
     * Builds count segments. position is the story's page, used only in log messages.
     */
    fun setStoriesCountDebug(count: Int, position: Int) {
        debugPosition = position
        stopAnimation()
        removeAllViews()
        segments.clear()
        repeat(count) {
            val segment = Segment(context)
            segments += segment
            addView(segment, LayoutParams(0, dp(2, context), 1f).apply {
                val margin = dp(2, context)
                setMargins(margin, 0, margin, 0)
            })
        }
        logD(LOG_TAG, "page $position: $count frames")
    }

    fun setAllStoryDuration(duration: Long) {
        storyDuration = duration
    }

    fun setStoriesListener(listener: StoriesListener) {
        this.listener = listener
    }

    /**
     * Starts from the first frame.
     */
    fun startStories() {
        startStories(0)
    }

    /**
     * Starts from frame from: the segments before it are full, the ones after it empty.
     */
    fun startStories(from: Int) {
        if (segments.isEmpty()) return
        current = from.coerceIn(0, segments.lastIndex)
        segments.forEachIndexed { index, segment ->
            segment.progress = if (index < current) 1f else 0f
        }
        startCurrent()
    }

    /**
     * Ends the current frame at once, as if its time were up.
     */
    fun skip() {
        if (segments.isEmpty()) return
        stopAnimation()
        finishCurrent()
    }

    /**
     * Goes back one frame and plays it from its start.
     */
    fun reverse() {
        if (segments.isEmpty()) return
        stopAnimation()
        segments[current].progress = 0f
        if (current > 0) {
            current--
            segments[current].progress = 0f
        }
        listener?.onPrev()
        startCurrent()
    }

    fun pause() {
        animator?.pause()
    }

    fun resume() {
        animator?.resume()
    }

    /**
     * Stops the timer without telling the listener; startStories runs it again.
     */
    fun abandon() {
        stopAnimation()
    }

    private fun startCurrent() {
        stopAnimation()
        val segment = segments[current]
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = storyDuration
            interpolator = LinearInterpolator()
            addUpdateListener { segment.progress = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                private var canceled = false

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!canceled && animator === animation) {
                        animator = null
                        finishCurrent()
                    }
                }
            })
            start()
        }
        listener?.onShowStoryOverlay()
    }

    private fun finishCurrent() {
        segments[current].progress = 1f
        if (current < segments.lastIndex) {
            current++
            listener?.onNext()
            startCurrent()
        } else {
            listener?.onComplete()
        }
    }

    private fun stopAnimation() {
        animator?.let {
            animator = null
            it.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * A thin bar: a translucent track with a white part for the elapsed share.
     */
    private class Segment(context: Context) : View(context) {

        private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = TRACK_COLOR }
        private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

        var progress: Float = 0f
            set(value) {
                field = value
                invalidate()
            }

        override fun onDraw(canvas: Canvas) {
            val radius = height / 2f
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, trackPaint)
            if (progress > 0f) {
                canvas.drawRoundRect(0f, 0f, width * progress, height.toFloat(), radius, radius, progressPaint)
            }
        }
    }

    private companion object {
        const val LOG_TAG = "StoriesProgressView"
        const val DEFAULT_DURATION = 4000L
        const val TRACK_COLOR = 0x66FFFFFF
    }
}
