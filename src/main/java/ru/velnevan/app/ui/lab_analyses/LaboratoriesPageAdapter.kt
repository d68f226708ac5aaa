/*
 * Supplies a ViewPager with two laboratory pages and their tab titles: the list at index 0 and the
 * map at index 1. Titles are read from the translations cache once, when the adapter is built, so
 * later cache changes don't reach the tabs. Only the current page is resumed.
 */
package ru.velnevan.app.ui.lab_analyses

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.lab_analyses.laboratories_list.LaboratoryListScreen
import ru.velnevan.app.ui.lab_analyses.laboratories_map.LaboratoryMapScreen

class LaboratoriesPageAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT),
    KoinComponent {

    private val translationsRepository: TranslationsRepository by inject()

    private val listTitle = translationsRepository.findTranslationInCache("laboratories.list.title")

    private val mapTitle = translationsRepository.findTranslationInCache("laboratories.map.title")

    /**
     * The page count follows the titles array, so a new page needs both a title and a getItem
     * branch.
     */
    override fun getCount() = pagesTitles.size

    /**
     * Called only when no fragment exists yet for a position, and builds a new screen each time.
     * Any position other than 0 or 1 throws.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            POSITION_LIST -> LaboratoryListScreen()
            POSITION_MAP -> LaboratoryMapScreen()
            else -> throw IllegalAccessException("Unknown position: $position")
        }
    }

    override fun getPageTitle(position: Int): CharSequence = pagesTitles[position]

    /**
     * Must stay below listTitle and mapTitle, which it reads during construction.
     */
    val pagesTitles = arrayOf(listTitle, mapTitle)

    companion object {
        const val POSITION_LIST = 0
        const val POSITION_MAP = 1
    }
}
