/*
 * Supplies a ViewPager with one WatchImageScreen page per string in the array, each built from the
 * string at its position; only the current page gets resumed.
 */
package ru.velnevan.app.base.ui.image_pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import ru.velnevan.app.ui.watch_image.WatchImageScreen

internal class ImagePageAdapter(fragmentManager: FragmentManager, private val list: Array<String>) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = WatchImageScreen.newInstance(list[position])

    override fun getCount() = list.size

}
