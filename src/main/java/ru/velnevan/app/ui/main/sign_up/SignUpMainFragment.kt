/*
 * Shows the main sign-up screen as a widget list, driven by a view model that it observes from
 * initView. Screen states switch the list between a progress indicator and its items. One-off
 * events open stories, product activation, a web view, a custom-tab deeplink or the symptom flow
 * through screensManager. Separate streams update the toolbar title, with a fade-and-slide on
 * first display, and toggle a dot on the notification button. The symptom flow asks for a medcard
 * first, then builds its URL from that medcard's cached data.
 */
package ru.velnevan.app.ui.main.sign_up

import android.animation.ValueAnimator
import android.app.ActivityOptions
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.DecelerateInterpolator

import org.joda.time.LocalDate
import org.joda.time.Period
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.activate_product.ActivateProductScreen
import ru.velnevan.app.ui.main.stories.StoriesActivity
import ru.velnevan.app.ui.main.stories.Story
import ru.velnevan.app.ui.notifications.NotificationsScreen
import ru.velnevan.app.ui.select_medcard.SelectMedcardPopup
import ru.velnevan.app.ui.simptom.SymptomScreen
import ru.velnevan.app.ui.webview_screen.WebViewScreen
import ru.velnevan.app.utils.IntentUtils
import ru.velnevan.app.utils.addOnStartListener
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView

class SignUpMainFragment : MvvmScreen<ViewModel>(R.layout.f_main_sign_up_widgets) {

    override val viewModel: ViewModel by viewModel()

    /**
     * Repositories are injected lazily by Koin, so they are resolved on first use in initView or
     * mapUrl, not at construction.
     */
    private val themeRepository: ThemeRepository by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val medcardsRepository: MedcardsRepository by inject()

    /**
     * View references are nullable and filled only in initView, so every use goes through safe
     * calls and does nothing before the view is bound.
     */
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var bNotification: DrImageView? = null
    private var vNotificationExists: View? = null
    private var rwWidget: ListWidget? = null

    override fun initView(view: View) {
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        bNotification = view.findViewById(R.id.bNotification)
        vNotificationExists = view.findViewById(R.id.vNotificationExists)
        rwWidget = view.findViewById(R.id.rwWidget)
        // The notification dot gets an oval drawable. The fill takes the theme's ACCENT2 color
        // when the repository has one, otherwise the bundled accent_2 resource. A 2dp white stroke
        // goes on top.
        vNotificationExists?.apply {
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                (themeRepository.findColor(ColorCodes.ACCENT2)
                    ?: context?.getColorCompat(R.color.accent_2))?.let { setColor(it) }

                context?.getColorCompat(android.R.color.white)?.let {
                    setStroke(2.dp(context), it)
                }
            }
            background = drawable
        }
        bNotification?.setOnClickListener { showNotifications() }

        // Loading puts the list into its progress mode; Content hands it the widget items, and
        // setDataHideProgress also removes the progress indicator.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> showScreenData(state.items)
            }
        }
        // Each event maps to exactly one navigation action, so adding a ScreenEvent subtype
        // requires a branch here.
        observe(viewModel.screenEvent) { event ->
            when (event) {
                is ScreenEvent.Stories -> openStoryContent(event.story, event.index)
                is ScreenEvent.PromoCode -> showActivateProductScreen()
                is ScreenEvent.WebView -> openWebViewScreen(event.title, event.link, event.newHeaders)
                is ScreenEvent.Symptom -> openSymptomScreen(event.title, event.link)
                is ScreenEvent.Deeplink -> openDeeplink(event.link)
            }
        }
        observe(viewModel.refreshToolbarTitle, this::refreshToolbarTitle)
        observe(viewModel.changeNotificationDotVisible, this::changeNotificationDotVisible)
    }

    private fun showScreenData(data: List<WidgetItem>) {
        rwWidget?.setDataHideProgress(data)
    }

    private fun handleScreenStateLoading() {
        rwWidget?.setProgressAndItems(true)
    }

    private fun refreshToolbarTitle(title: String) {
        tvToolbarTitle?.setText(title)
        // The animation runs only while the title is not yet visible, so later title updates just
        // replace the text in place.
        if (tvToolbarTitle?.visibility != View.VISIBLE) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    tvToolbarTitle?.alpha = it.animatedValue as Float
                    // The title slides in from the right as it fades in: at animatedValue 0.25,
                    // alpha is 0.25 and translationX is 0.75 × 16dp = 12dp, reaching 0 at the end.
                    tvToolbarTitle?.setTranslationX((1f - it.animatedValue as Float) * 16.dp(context))
                }
                // Alpha is zeroed before the view is made visible, so the title cannot show at
                // full opacity before the first animation frame.
                addOnStartListener {
                    tvToolbarTitle?.alpha = 0f
                    tvToolbarTitle?.visible()
                }
                interpolator = DecelerateInterpolator()
                duration = 450
            }.start()
        }
    }

    private fun openStoryContent(stories: List<Story>, index: Int) {
        startActivityForResult(
            StoriesActivity.newIntent(requireContext(), stories, index),
            Activity.RESULT_OK,
            ActivityOptions.makeSceneTransitionAnimation(requireActivity())
                .toBundle())
    }

    private fun changeNotificationDotVisible(visible: Boolean) {
        vNotificationExists?.goneIf(!visible)
        // The bell icon tilts by -15 degrees while the dot is shown and straightens when it is
        // hidden.
        bNotification?.rotation = if (visible) -15f else 0f
    }

    private fun openDeeplink(link: String) {
        context?.let { IntentUtils.openChromeTabsWith(it, link) }
    }

    private fun showNotifications() {
        AnalyticalService.trackEvent(MetricType.NOTIFICATIONS.value)
        screensManager.showScreen(NotificationsScreen())
    }

    private fun showActivateProductScreen() {
        screensManager.showScreen(ActivateProductScreen())
    }

    private fun openWebViewScreen(title: String?, link: String, newHeaders: HashMap<String, String>? = null) {
        screensManager.showScreen(WebViewScreen.newInstance(title, link, newHeaders))
    }

    private fun openSymptomScreen(title: String?, link: String) {
        // The popup title is looked up only in the translations cache under the key
        // select.medcard.title.
        val popup = SelectMedcardPopup.newInstance(translationsRepository.findTranslationInCache("select.medcard.title"))
        // The callback receives the chosen medcard id. It closes screens back through the popup
        // via closeUntil, then shows the symptom screen tagged with its class name, using a URL
        // filled for that medcard.
        popup.onMedcardChanged = {
            screensManager.closeUntil(SelectMedcardPopup::class.java, true)

            screensManager.showScreen(
                    SymptomScreen.newInstance(title, mapUrl(link, it)),
                    tag = SymptomScreen::class.java.name)
        }
        screensManager.showScreen(popup)
    }

    // Fills the symptom checker URL placeholders with data of the selected medcard
    private fun mapUrl(link: String, medcardId: Long): String {
        // An id missing from the cached medcards falls back to the cached main medcard instead of
        // failing.
        val medcard = medcardsRepository.getMedcardsFromCache().find { it.id == medcardId }
                ?: medcardsRepository.loadMainMedcardFromCache()

        // Age is whole years from birthday to today, so someone one day short of their 31st
        // birthday gets 30.
        val age = medcard.birthday?.let { Period(it, LocalDate()).years }.toString()
        // Both {user_id} and {emc_id} receive the medcard id, but only {user_id} is matched
        // case-insensitively. The remaining placeholders must appear exactly as written.
        return link
                .replace("{user_id}", medcard.id.toString(), true)
                .replace("{emc_id}", medcard.id.toString())
                .replace("{gender}", medcard.genderId.toString())
                .replace("{age}", age)
                .replace("{apptype}", "b2b")
                .replace("{OStype}", "Android")
    }
}
