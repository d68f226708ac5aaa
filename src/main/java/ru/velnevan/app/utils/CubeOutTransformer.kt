package ru.velnevan.app.utils

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Turns pages like the outer faces of a cube: each page rotates about its edge next to the
 * neighbouring page, up to 90 degrees one full page away.
 */
class CubeOutTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height * 0.5f
        page.rotationY = 90f * position
    }
}
