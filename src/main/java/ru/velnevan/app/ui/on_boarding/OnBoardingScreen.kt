/*
 * Shows the onboarding banners in a ViewPager with a dot indicator and one next button, sending
 * page changes and clicks to the view model and drawing what it emits. initView binds the views,
 * connects the pager to the adapter and the tab layout, then subscribes to banners, button text
 * and one-off screen events. Each banner list refills the adapter, recolours the indicator dots
 * and reveals the root view with a delayed animation if it is gone. Navigation events reset the
 * screen stack to main, ESIA registration or phone login, and scroll events move the pager
 * smoothly.
 */
package ru.velnevan.app.ui.on_boarding

import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.registration.esia.EsiaRegistrationScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.isGone
import ru.velnevan.app.utils.showAnimation

/**
 * Presentation: экран онбоординга.
 */
class OnBoardingScreen : MvvmScreen<ViewModel>(R.layout.s_on_boarding) {

    override val viewModel: ViewModel by viewModel()

    private val themeRepository: ThemeRepository by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val pagesAdapter = PagesAdapter()

    private var vpBanners: ViewPager? = null

    private var tlDots: TabLayout? = null

    private var bNext: TextView? = null

    override fun initView(view: View) {
        this.vpBanners = view.findViewById(R.id.vpBanners)
        this.tlDots = view.findViewById(R.id.tlDots)
        this.bNext = view.findViewById(R.id.bNext)

        vpBanners?.apply {
            adapter = pagesAdapter

            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

                override fun onPageSelected(position: Int) {
                    // A programmatic scroll to a different page from a ScrollBanners event also
                    // ends up here, so the view model hears about it as well.
                    viewModel.onBannerChanged(position = position)
                }

            })

            // This runs after the adapter is set, so the tab layout follows the adapter and
            // rebuilds one dot per page whenever setData notifies it.
            tlDots?.setupWithViewPager(this)
        }

        bNext?.setOnClickListener {
            viewModel.onNextClicked()
        }

        bNext?.setThemeBackground(
            themeRepository = themeRepository,
            enabledColorCode = ColorCodes.LEAD2,
            disabledColorCode = ColorCodes.COAL2
        )

        observe(
            viewModel.banners,
            ::refreshBanners
        )

        observe(
            viewModel.buttonText,
            ::refreshButtonText
        )

        observe(viewModel.screenEvents) { event ->
            when (event) {
                is ScreenEvent.Navigate -> handleEventNavigate(event = event)
                is ScreenEvent.ScrollBanners -> handleEventScrollBanners(event = event)
            }
        }
    }

    /**
     * Runs after setData, so by the time the dots are recoloured the tab layout has already
     * rebuilt its tabs for the new page count.
     */
    private fun refreshBanners(banners: List<OnBoardingPagePresModel>) {
        pagesAdapter.setData(onBoarding = banners)

        val activeDotColor = ColorUtils.findColor(requireContext(), ColorCodes.LEAD2)
        val inactiveDotColor = ColorUtils.findColor(requireContext(), ColorCodes.COAL2)

        // окраска точек индикатора для выбранного и обычного состояния
        val tabStrip = tlDots?.getChildAt(0) as ViewGroup
        // The first child of the TabLayout is its strip of tab views, one per page. Each tab gets
        // its own StateListDrawable: LEAD2 when selected and COAL2 otherwise.
        for (i in 0 until tabStrip.childCount) {
            val tabView = tabStrip.getChildAt(i)
            // mutate gives each tint its own drawable state, so tinting one copy of the shared
            // ring resource does not recolour the other copies.
            tabView.background = StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_selected),
                    ContextCompat
                        .getDrawable(tabView.context, R.drawable.ring_fill_white)
                        ?.mutate()?.apply { setTint(activeDotColor) }
                )
                // An empty state set matches any state, and StateListDrawable uses the first entry
                // that matches. This entry must therefore come after the selected one, or selected
                // dots would never show the active colour.
                addState(
                    intArrayOf(),
                    ContextCompat
                        .getDrawable(tabView.context, R.drawable.ring_fill_white)
                        ?.mutate()?.apply { setTint(inactiveDotColor) }
                )
            }
        }

        // Only a gone root view is animated in, after a delay of 1000 and over 300. Later
        // refreshes while the view is visible skip this step.
        view?.isGone?.let { isGone ->
            if (isGone) {
                showAnimation(
                    views = listOf(view),
                    delay = 1000,
                    animationDuration = 300
                )
            }
        }
    }

    private fun refreshButtonText(text: String) {
        bNext?.text = text
    }

    private fun handleEventNavigate(event: ScreenEvent.Navigate) {
        // The when is an expression over the enum with no else, so it must cover every Direction;
        // adding a value forces a new branch here.
        val screen = when (event.direction) {
            ScreenEvent.Navigate.Direction.MAIN -> {
                MainScreen()
            }
            ScreenEvent.Navigate.Direction.ESIA_REGISTRATION -> {
                EsiaRegistrationScreen()
            }
            ScreenEvent.Navigate.Direction.LOGIN_PHONE -> {
                LoginPhoneScreen()
            }
        }

        screensManager.resetStackAndShowScreen(screen = screen)
    }

    private fun handleEventScrollBanners(event: ScreenEvent.ScrollBanners) {
        // Passing true makes the pager scroll smoothly rather than jump.
        vpBanners?.setCurrentItem(event.position, true)
    }
}
