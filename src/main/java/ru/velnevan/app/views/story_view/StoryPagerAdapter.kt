package ru.velnevan.app.views.story_view

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import ru.velnevan.app.ui.main.stories.Story
import ru.velnevan.app.ui.main.stories.StoryDisplayFragment

/**
 * One StoryDisplayFragment per story. Only the current page's fragment is resumed, so only the
 * story on screen runs its progress timer.
 */
class StoryPagerAdapter(
    fragmentManager: FragmentManager,
    private val stories: List<Story>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The fragments the pager holds now, by position.
     */
    private val fragments = SparseArray<Fragment>()

    override fun getItem(position: Int): Fragment =
        StoryDisplayFragment.newInstance(position, stories[position])

    override fun getCount(): Int = stories.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, item)
    }

    /**
     * The fragment shown at position in viewPager, or null when the pager holds none there.
     */
    fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment? =
        if (viewPager.adapter === this) fragments.get(position) else null
}
