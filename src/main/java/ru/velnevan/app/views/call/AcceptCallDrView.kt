/*
 * Implements a swipe-to-accept control. The touch listener drags bAcceptCall leftward and fades
 * tvTitle as it moves. On release it calls onAccepted if the drag passed 80 pixels, then animates
 * the button back. Three arrows pulse in a staggered loop; their animators, kept in
 * arrowAnimators, start on attach and are cancelled and dropped on detach.
 */
package ru.velnevan.app.views.call

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs
import ru.velnevan.app.R

/**
 * Кастомная вьюха для принятия звонка.
 *
 */
class AcceptCallDrView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private val arrows by lazy { listOf<View>(findViewById(R.id.vArrow1), findViewById(R.id.vArrow2), findViewById(R.id.vArrow3)) }

    private val bAcceptCall by lazy { findViewById<View>(R.id.bAcceptCall) }
    private val tvTitle by lazy { findViewById<View>(R.id.tvTitle) }
    private var dragStartX = 0f
    private val arrowAnimators = mutableListOf<ValueAnimator>()
    var onAccepted: () -> Unit = {}

    init {
        inflate(context, R.layout.v_call_accept, this)

        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragStartX = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val newXPos = event.x - dragStartX
                    bAcceptCall.translationX = if (newXPos < 0) newXPos else 0f
                    // Setting x rewrites translationX so the button's left edge stops at the
                    // parent's edge; with left 30 and offset -50, x becomes 0 and the offset -30.
                    if (bAcceptCall.x < 0) bAcceptCall.x = 0f
                    // The title fades over the first 100 pixels: offset -40 gives alpha 0.6, and
                    // -100 or further gives 0.
                    val alpha = 100 - abs(bAcceptCall.translationX)
                    tvTitle.alpha = if (alpha > 0) alpha / 100f else 0f
                }
                MotionEvent.ACTION_UP -> {
                    // The callback fires before the snap-back, so the button returns to rest even
                    // after accepting.
                    if (abs(bAcceptCall.translationX) > 80) onAccepted()
                    ValueAnimator.ofFloat(bAcceptCall.translationX, 0f).apply {
                        addUpdateListener {
                            bAcceptCall.translationX = it.animatedValue as Float
                            val alpha = 100 - abs(bAcceptCall.translationX)
                            tvTitle.alpha = if (alpha > 0) alpha / 100f else 0f
                        }
                        duration = 100
                        start()
                    }
                }
            }
            // Consuming ACTION_DOWN is what lets this view receive the MOVE and UP events that
            // follow.
            return@setOnTouchListener true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        arrows.forEachIndexed { i, view ->
            arrowAnimators += ValueAnimator.ofFloat(0.5f, 1f).apply {
                addUpdateListener { view.alpha = it.animatedValue as Float }
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                // Delays of 0, 225 and 450 ms stagger the three arrows into a wave.
                startDelay = i * 225L
                duration = 450
                start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        arrowAnimators.forEach { it.cancel() }
        // Clearing lets the next attach start a fresh set instead of piling up cancelled
        // animators.
        arrowAnimators.clear()
        super.onDetachedFromWindow()
    }
}
