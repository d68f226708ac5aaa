/*
 * Shows a list of completed consultations supplied by an injected view model, with
 * pull-to-refresh, and opens follow-up screens when the view model emits navigation events.
 * initView binds the refresh layout and the list, then subscribes to two streams: screen states
 * drive the list's contents and progress, and screen events pick which screen the screens manager
 * shows. A pull starts the list's swipe animation and asks the view model to reload, and the
 * refresh spinner is cleared only once a Content state arrives.
 */
package ru.velnevan.app.ui.main.my_notes.complete_screen

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.analyzes_order.AnalyzesOrderScreen
import ru.velnevan.app.ui.consultation_details.ConsultationDetailsScreen
import ru.velnevan.app.ui.consultation_results.ConsultationResultsScreen
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctor.DoctorScreenData
import ru.velnevan.app.ui.telecheckup.TelecheckupScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.getDisplaySize

class CompleteConsultationScreen :
    MvvmScreen<ViewModel>(R.layout.s_complete_consultation) {

    private val translationsRepository: TranslationsRepository by inject()

    override val viewModel: ViewModel by viewModel()

    /**
     * Both views stay null until initView finds them, and every use goes through a safe call, so
     * calls made before binding do nothing.
     */
    private var srlConsultation: SwipeRefreshLayout? = null
    private var rvScreenContent: ListWidget? = null


    override fun initView(view: View) {
        srlConsultation = view.findViewById(R.id.srlConsultation)
        rvScreenContent = view.findViewById(R.id.rvScreenContent)

        srlConsultation?.apply {
            // Pull distance needed to trigger a refresh, derived from the display width
            val swipeProgressOffset = (context.getDisplaySize().x / 1.6).toInt()
            setColorSchemeColors(ColorUtils.findColor(this.context, ColorCodes.LEAD2))
            // On a display 1080 px wide the trigger distance is 1080 / 1.6 = 675 px, and toInt
            // drops any fraction.
            setDistanceToTriggerSync(swipeProgressOffset)

            // The animation starts before the reload, and the spinner keeps running until
            // showScreenData handles the next Content state.
            setOnRefreshListener {
                showSwipeAnimation()
                viewModel.loadScreenData()
            }
        }

        // The empty-list text is read from the translations cache once, when the view is set up.
        rvScreenContent?.emptyItemsMessage(
            translationsRepository.findTranslationInCache("my.orders.completed.empty")
        )

        observe(viewModel.screenState) { screenState ->
            when (screenState) {
                is ScreenState.Content -> showScreenData(screenState.items)
                is ScreenState.Loading -> handleScreenStateLoading()
            }
        }

        // Each event's ids are passed unchanged to the target screen's newInstance.
        observe(viewModel.screenEvent) { screenEvent ->
            when (screenEvent) {
                is ScreenEvent.Details -> showConsultationDetails(screenEvent.id)
                is ScreenEvent.Result -> showConsultationResult(screenEvent.id)
                is ScreenEvent.Telecheckup -> showTelecheckupScreen(screenEvent.id)
                is ScreenEvent.Doctor -> showDoctorDetails(screenEvent.doctorId, screenEvent.specializationId)
                is ScreenEvent.Analyzes -> showAnalyzesScreen(screenEvent.id)
            }
        }
    }

    private fun showScreenData(screenItems: List<WidgetItem>) {
        rvScreenContent?.setDataHideProgress(screenItems)

        // The spinner is reset only if it is running, so Content states that did not come from a
        // pull leave the layout alone.
        if (srlConsultation?.isRefreshing == true) srlConsultation?.isRefreshing = false
    }

    private fun handleScreenStateLoading() {
        // Puts the list into progress mode, which setDataHideProgress ends when Content arrives.
        rvScreenContent?.setProgressAndItems(true)
    }

    private fun showSwipeAnimation() {
        rvScreenContent?.showSwipeAnimation(true)
    }

    private fun showConsultationResult(id: Long) {
        screensManager.showScreen(ConsultationResultsScreen.newInstance(id))
    }

    private fun showConsultationDetails(id: Long) {
        screensManager.showScreen(ConsultationDetailsScreen.newInstance(id))
    }

    private fun showTelecheckupScreen(id: Long) {
        screensManager.showScreen(TelecheckupScreen.newInstance(id))
    }

    private fun showDoctorDetails(doctorId: Long, specializationId: Long) {
        screensManager.showScreen(DoctorScreen.newInstance(DoctorScreenData(doctorId = doctorId, specializationId = specializationId)))
    }

    /**
     * The event's id is passed through as the lab id.
     */
    private fun showAnalyzesScreen(labId: Long) {
        screensManager.showScreen(AnalyzesOrderScreen.newInstance(labId))
    }

    companion object {
        /**
         * On a new instance arguments is null, so this sets an empty Bundle and arguments is
         * non-null afterwards.
         */
        fun newInstance(): CompleteConsultationScreen =
            CompleteConsultationScreen().apply { arguments = arguments ?: Bundle() }
    }
}
