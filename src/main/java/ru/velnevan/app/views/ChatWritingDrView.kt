/*
 * Shows three dots whose alpha pulses between half and full opacity in a staggered loop. Dot
 * colour comes from the theme repository when one is available, otherwise from a colour resource.
 * The animators start once during construction, are cancelled when the view detaches, and restart
 * when it attaches again.
 */
package ru.velnevan.app.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.getColorCompat

class ChatWritingDrView(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet),
    KoinComponent {

    // Resolved lazily; stays null when the repository can't be obtained from Koin
    private val themeRepository: ThemeRepository? by lazy {
        try {
            // Uses the view's own Koin scope if it has one, otherwise the root scope.
            // Any exception here yields null, so the dots fall back to R.color.lead_2.
            get<ThemeRepository>()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private val vDot1: View
    private val vDot2: View
    private val vDot3: View
    /**
     * Holds one animator per dot so attach and detach can stop and restart them together.
     */
    private val animators = mutableListOf<ValueAnimator>()

    init {
        inflate(context, R.layout.v_dr_chat_writing, this)
        vDot1 = findViewById(R.id.vDot1)
        vDot2 = findViewById(R.id.vDot2)
        vDot3 = findViewById(R.id.vDot3)
        listOf(vDot1, vDot2, vDot3).forEachIndexed { index, view ->
            val color = themeRepository?.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2)
            val shape = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
            view.background = shape

            val animator = ValueAnimator.ofFloat(0.5f, 1f)
            animator.addUpdateListener {
                view.alpha = it.animatedValue as Float
            }
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            // Each dot starts 225 ms after the previous one, half the 450 ms duration, so dot 3
            // starts at 450 ms just as dot 1 reaches full opacity.
            animator.startDelay = index * 225L
            animator.duration = 450L
            animator.start()
            animators.add(animator)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // cancel leaves isStarted false, so this restarts only the animators stopped on detach and
        // skips those already running since init.
        animators.forEach { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        animators.forEach { it.cancel() }
        super.onDetachedFromWindow()
    }

}
