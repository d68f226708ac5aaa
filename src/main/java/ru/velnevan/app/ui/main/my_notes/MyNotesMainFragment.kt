/*
 * Hosts the notes screen. initView binds the toolbar title, calendar button, pager and tab strip,
 * then runs the setup steps in order. The adapter is built first because initViewPager attaches it
 * to the pager and passes its titles to the rounded-tab setup. The title fades and slides in on
 * first display. The calendar button logs an analytics event and then opens the calendar through
 * screensManager.
 */
package ru.velnevan.app.ui.main.my_notes

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.isVisible
import com.google.android.material.tabs.TabLayout
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.mvp.BaseFragment
import ru.velnevan.app.ui.main.calendar.CalendarScreen
import ru.velnevan.app.utils.addOnStartListener
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.setupWithRoundedTabs
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView
import androidx.viewpager.widget.ViewPager

class MyNotesMainFragment : BaseFragment(R.layout.f_main_my_notes) {

    /**
     * These views are set in initView and stay nullable, so every use goes through a safe call.
     */
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var bCalendar: DrImageView? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    private lateinit var adapter: MyNotePagerAdapter

    override fun initView(view: View, savedInstanceState: Bundle?) {
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        bCalendar = view.findViewById(R.id.bCalendar)
        viewPager = view.findViewById(R.id.viewPager)
        tabLayout = view.findViewById(R.id.tabLayout)

        // Uses childFragmentManager so the page fragments are owned by this fragment.
        adapter = MyNotePagerAdapter(childFragmentManager)

        initAction()
        initAnimation()
        initViewPager()
    }

    private fun initAction() {
        bCalendar?.setOnClickListener {
            showCalendar()
        }
    }

    private fun initAnimation() {
        // Animates only while the title is not yet visible, so a title that is already shown is
        // left as it is.
        if (tvToolbarTitle?.isVisible != true) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    tvToolbarTitle?.alpha = it.animatedValue as Float
                    // Slides the title in by 16 dp while it fades in. At an animated value of 0.5,
                    // alpha is 0.5 and the offset is 8 dp.
                    tvToolbarTitle?.translationX = (1 - it.animatedValue as Float) * 16.dp(context)
                }
                addOnStartListener {
                    tvToolbarTitle?.alpha = 0f
                    tvToolbarTitle?.visible()
                }
                interpolator = DecelerateInterpolator()
                duration = 450
                start()
            }
        }
    }

    private fun initViewPager() {
        viewPager?.let { viewPager ->
            viewPager.adapter = adapter
            // A limit of 2 covers both pages, so neither is destroyed when the user switches tabs.
            viewPager.offscreenPageLimit = 2
        }

        // The tab setup needs both views, so it is skipped if either one is missing.
        val viewPager = viewPager ?: return
        val tabLayout = tabLayout ?: return
        tabLayout.setupWithRoundedTabs(viewPager, adapter.pagesTitles)
    }

    private fun showCalendar() {
        AnalyticalService.trackEvent(MetricType.CALENDAR.value)
        screensManager.showScreen(CalendarScreen())
    }
}
