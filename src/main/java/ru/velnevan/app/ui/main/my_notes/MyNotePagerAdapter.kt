/*
 * Supplies the two tabs of the notes screen: planned consultations at position 0 and completed
 * consultations at position 1. Each page fragment is created by position in getItem. Tab titles
 * are read from the translation cache while the adapter is being constructed.
 */
package ru.velnevan.app.ui.main.my_notes

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.main.my_notes.complete_screen.CompleteConsultationScreen
import ru.velnevan.app.ui.main.my_notes.planned_screen.PlannedConsultationScreen

/**
 * With this behaviour flag, only the page on screen is moved to the resumed state; the others stay
 * started.
 */
class MyNotePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), KoinComponent {

    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Both titles are looked up once, at construction, and are not refreshed later.
     */
    private val plannedTextTitle: String = translationsRepository.findTranslationInCache("my.orders.planned")
    private val completedTextTitle: String = translationsRepository.findTranslationInCache("my.orders.completed")
    /**
     * The index order has to match the position constants. getCount is derived from this array's
     * size, so every title needs a matching branch in getItem.
     */
    val pagesTitles: Array<String> = arrayOf(plannedTextTitle, completedTextTitle)

    override fun getCount(): Int = pagesTitles.size

    override fun getItem(position: Int): Fragment {
        return when (position) {
            POSITION_CONSULTATION_PLANNED -> PlannedConsultationScreen.newInstance()
            POSITION_CONSULTATION_COMPLETED -> CompleteConsultationScreen.newInstance()
            else -> throw IllegalAccessException("Unknown position: $position")
        }
    }

    /**
     * Reads pagesTitles directly, so a position outside 0..1 throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return pagesTitles[position]
    }

    companion object {
        const val POSITION_CONSULTATION_PLANNED = 0
        const val POSITION_CONSULTATION_COMPLETED = 1
    }
}
