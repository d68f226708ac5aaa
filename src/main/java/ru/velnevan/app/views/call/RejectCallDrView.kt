/*
 * Implements the mirrored swipe-to-reject control. The touch listener drags bAcceptCall rightward
 * only, stopping 8.dp(context) short of the right edge, and fades tvTitle as it moves. On release
 * it calls onReject if the drag passed 80 pixels, then animates the button back to rest. Arrow
 * pulse animators in arrowAnimators start on attach and are cancelled and cleared on detach.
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
import ru.velnevan.app.utils.dp

/**
 * Кастомная вьюха для отмены звонка.
 *
 */
class RejectCallDrView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private val arrows by lazy { listOf<View>(findViewById(R.id.vArrow1), findViewById(R.id.vArrow2), findViewById(R.id.vArrow3)) }

    private val bAcceptCall by lazy { findViewById<View>(R.id.bAcceptCall) }
    private val tvTitle by lazy { findViewById<View>(R.id.tvTitle) }
    private var dragStartX = 0f
    var onReject: () -> Unit = {}
    private val arrowAnimators = mutableListOf<ValueAnimator>()

    init {
        inflate(context, R.layout.v_call_reject, this)

        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragStartX = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val newXPos = event.x - dragStartX
                    // Leftward drags pin the button at rest; rightward ones are capped so it stays
                    // inside the layout.
                    bAcceptCall.translationX = if (newXPos < 0) {
                        0f
                    } else {
                        // With width 300, button width 60 and a margin of 16, a drag of 250 is
                        // capped at 224.
                        if (newXPos > width - bAcceptCall.width - 8.dp(context)) width.toFloat() - bAcceptCall.width - 8.dp(context) else newXPos
                    }
                    if (bAcceptCall.x < 0) bAcceptCall.x = 0f

                    // Offset 40 leaves alpha 0.6; at 100 pixels or more the title is fully hidden.
                    val alpha = 100 - abs(bAcceptCall.translationX)
                    tvTitle.alpha = if (alpha > 0) alpha / 100f else 0f
                }
                MotionEvent.ACTION_UP -> {
                    // A drag ending 90 pixels right triggers onReject; the snap-back runs either
                    // way.
                    if (abs(bAcceptCall.translationX) > 80) onReject()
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
            // Returning true keeps this view receiving the MOVE and UP events of the gesture.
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
                // Arrow i starts i times 225 ms late, so the three pulses ripple.
                startDelay = i * 225L
                duration = 450
                start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        arrowAnimators.forEach { it.cancel() }
        // Cleared so a later reattach does not keep cancelled animators alongside new ones.
        arrowAnimators.clear()
        super.onDetachedFromWindow()
    }
}
