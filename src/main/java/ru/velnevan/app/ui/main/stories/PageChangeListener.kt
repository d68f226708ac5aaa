package ru.velnevan.app.ui.main.stories

import androidx.viewpager.widget.ViewPager

/**
 * Page change callbacks plus onPageScrollCanceled, called when a drag ends with the pager settled
 * back on the page it started from.
 */
abstract class PageChangeListener : ViewPager.OnPageChangeListener {

    private var dragging = false
    private var pageSelectedDuringDrag = false

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        if (dragging) pageSelectedDuringDrag = true
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager.SCROLL_STATE_DRAGGING -> {
                dragging = true
                pageSelectedDuringDrag = false
            }
            ViewPager.SCROLL_STATE_IDLE -> {
                if (dragging && !pageSelectedDuringDrag) onPageScrollCanceled()
                dragging = false
            }
        }
    }

    open fun onPageScrollCanceled() {}
}
