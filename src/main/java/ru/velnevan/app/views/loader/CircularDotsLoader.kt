package ru.velnevan.app.views.loader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils
import kotlin.math.cos
import kotlin.math.sin

/**
 * A loader of dots set on a circle: one dot at a time takes the selected colour and the selection
 * runs round the circle, one step every animDur milliseconds. With the running shadow on, the dots
 * just passed fade from the selected colour back to the default one. It runs while attached and
 * shown.
 */
open class CircularDotsLoader(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var animDur = 100
    private var bigCircleRadius = 60
    private var radius = 10
    private var showRunningShadow = false
    private var defaultColor = Color.LTGRAY
    private var selectedColor = Color.DKGRAY

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private var selectedDot = 0
    private var running = false

    private val step = object : Runnable {
        override fun run() {
            selectedDot = (selectedDot + 1) % DOTS
            invalidate()
            postDelayed(this, animDur.toLong())
        }
    }

    fun setAnimDur(animDur: Int) {
        this.animDur = animDur
    }

    fun setBigCircleRadius(bigCircleRadius: Int) {
        this.bigCircleRadius = bigCircleRadius
        requestLayout()
    }

    fun setRadius(radius: Int) {
        this.radius = radius
        requestLayout()
    }

    fun setShowRunningShadow(showRunningShadow: Boolean) {
        this.showRunningShadow = showRunningShadow
        invalidate()
    }

    fun setDefaultColor(defaultColor: Int) {
        this.defaultColor = defaultColor
        invalidate()
    }

    fun setSelectedColor(selectedColor: Int) {
        this.selectedColor = selectedColor
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = 2 * (bigCircleRadius + radius)
        setMeasuredDimension(
            resolveSize(size + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(size + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val centerY = height / 2f
        for (dot in 0 until DOTS) {
            val angle = 2 * Math.PI * dot / DOTS
            // How many steps ago the selection left this dot: 0 is the selected one.
            val behind = (selectedDot - dot + DOTS) % DOTS
            paint.color = when {
                behind == 0 -> selectedColor
                showRunningShadow && behind < SHADOW_DOTS -> ColorUtils.blendARGB(selectedColor, defaultColor, behind / SHADOW_DOTS.toFloat())
                else -> defaultColor
            }
            canvas.drawCircle(
                centerX + (bigCircleRadius * sin(angle)).toFloat(),
                centerY - (bigCircleRadius * cos(angle)).toFloat(),
                radius.toFloat(),
                paint
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateRunning()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        running = false
        removeCallbacks(step)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateRunning()
    }

    private fun updateRunning() {
        val shouldRun = isAttachedToWindow && isShown
        if (shouldRun == running) return
        running = shouldRun
        removeCallbacks(step)
        if (running) postDelayed(step, animDur.toLong())
    }

    private companion object {
        const val DOTS = 8
        const val SHADOW_DOTS = 3
    }
}
