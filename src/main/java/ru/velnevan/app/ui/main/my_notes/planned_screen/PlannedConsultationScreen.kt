/*
 * Shows the list of planned consultations, fed by a view model and refreshed by a pull gesture.
 * initView binds the views, sets up pull-to-refresh, then observes two streams. screenState
 * switches between a loading progress and the content list. screenEvent opens one of five
 * follow-up screens through screensManager. The refresh spinner is stopped only when Content
 * arrives, so each reload must end with a Content emission for the spinner to stop.
 */
package ru.velnevan.app.ui.main.my_notes.planned_screen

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

class PlannedConsultationScreen : MvvmScreen<ViewModel>(R.layout.s_planned_consultation) {

    companion object {
        fun newInstance(): PlannedConsultationScreen {
            val screen = PlannedConsultationScreen()
            // Keeps any arguments already set and otherwise attaches an empty Bundle, so later
            // code can add arguments without a null check.
            screen.arguments = screen.arguments ?: Bundle()
            return screen
        }
    }

    /** Views */
    private var srlConsultation: SwipeRefreshLayout? = null
    private var rvScreenContent: ListWidget? = null
    /** Repository  */
    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Resolved through Koin, bound to this fragment's lifecycle rather than created per call.
     */
    override val viewModel: ViewModel by viewModel()

    override fun initView(view: View) {
        with(view) {
            srlConsultation = findViewById(R.id.srlConsultation)
            rvScreenContent = findViewById(R.id.rvScreenContent)
        }
        srlConsultation?.apply {
            // The pull distance comes from the horizontal display size divided by 1.6: a 1080 px
            // wide display gives 675.0, which is truncated to 675 px.
            val newRefreshHeight = context.getDisplaySize().x / 1.6
            setColorSchemeColors(ColorUtils.findColor(context, ColorCodes.LEAD2))
            setDistanceToTriggerSync(newRefreshHeight.toInt())
            setOnRefreshListener {
                // The list's own swipe animation starts before the reload request, alongside the
                // layout's spinner.
                showSwipeAnimation()
                viewModel.loadScreenData()
            }
        }
        // The empty-list text is looked up once, at view creation, from cached translations by
        // key.
        rvScreenContent?.emptyItemsMessage(translationsRepository.findTranslationInCache("my.orders.planned.empty"))
        viewModel.run {
            observe(screenState) {
                when (it) {
                    is ScreenState.Loading -> handleScreenStateLoading()
                    is ScreenState.Content -> showScreenData(it.items)
                }
            }
            observe(screenEvent) {
                when (it) {
                    is ScreenEvent.Analyzes -> showAnalyzesScreen(it.id)
                    is ScreenEvent.Details -> showConsultationDetails(it.id)
                    is ScreenEvent.Result -> showConsultationResult(it.id)
                    is ScreenEvent.Telecheckup -> showTelecheckupScreen(it.id)
                    is ScreenEvent.Doctor -> showDoctorDetails(it.doctorId, it.specializationId)
                }
            }
        }
    }

    private fun showScreenData(items: List<WidgetItem>) {
        rvScreenContent?.setDataHideProgress(items)
        // The refresh indicator is reset only when a pull-refresh is active, so loads not started
        // by a swipe leave it untouched.
        if (srlConsultation?.isRefreshing == true) srlConsultation?.isRefreshing = false
    }

    private fun handleScreenStateLoading() {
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
        // Both ids travel together in DoctorScreenData, so the doctor screen opens in the context
        // of that specialization.
        screensManager.showScreen(DoctorScreen.newInstance(
                DoctorScreenData(doctorId, specializationId)
        ))
    }

    /**
     * Receives the id carried by ScreenEvent.Analyzes.
     */
    private fun showAnalyzesScreen(labId: Long) {
        screensManager.showScreen(AnalyzesOrderScreen.newInstance(labId))
    }
}
