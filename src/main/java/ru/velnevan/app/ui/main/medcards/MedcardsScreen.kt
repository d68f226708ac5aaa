/*
 * Shows the list of medcards and mirrors the view model's state: Loading puts the list widget into
 * progress mode, and Content hands it the widget items and hides progress. View lookups, click
 * listeners and both observers are set up in initView, so the nullable view fields stay null until
 * that call. A Medcard event carries an id and opens the detail screen for it. The add icon opens
 * the create screen with popup animations, and back closes the top screen through the screens
 * manager.
 */
package ru.velnevan.app.ui.main.medcards

import android.view.View
import android.widget.ImageView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.screens_manager.ShowScreenSettings
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.create_medcard.CreateMedcardScreen
import ru.velnevan.app.ui.main.medcard.MedcardScreen

class MedcardsScreen : MvvmScreen<ViewModel>(R.layout.s_medcards) {

    override val viewModel: ViewModel by viewModel()

    private var bBack: View? = null
    private var ivAddMedcard: ImageView? = null
    private var rvMedcards: ListWidget? = null

    override fun initView(view: View) {
        view.run {
            bBack = findViewById(R.id.bBack)
            ivAddMedcard = findViewById(R.id.ivAddMedcard)
            rvMedcards = findViewById(R.id.rvMedcards)
        }

        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        ivAddMedcard?.setOnClickListener { showCreateMedcardScreen() }

        viewModel.run {
            // The when covers both ScreenState subclasses, so a new state added to the sealed
            // class needs a branch here too.
            observe(screenState) { screenState ->
                when (screenState) {
                    is ScreenState.Loading -> this@MedcardsScreen.handleScreenStateLoading()
                    is ScreenState.Content -> this@MedcardsScreen.refreshMedcards(screenState.items)
                }
            }

            observe(screenEvent) { event ->
                when (event) {
                    is ScreenEvent.Medcard -> this@MedcardsScreen.showMedcardDetails(event.id)
                }
            }
        }
    }

    private fun refreshMedcards(list: List<WidgetItem>) {
        // The list widget gets the items and hides its progress indicator in one call.
        rvMedcards?.setDataHideProgress(list)
    }

    private fun handleScreenStateLoading() {
        rvMedcards?.setProgressAndItems(true)
    }

    private fun showMedcardDetails(id: Long) {
        screensManager.showScreen(MedcardScreen.newInstance(id))
    }

    private fun showCreateMedcardScreen() {
        screensManager.showScreen(
            CreateMedcardScreen(), ShowScreenSettings(
                ShowScreenSettings.CustomAnimation(
                    R.anim.screen_enter_popup,
                    R.anim.screen_exit_popup,
                    R.anim.screen_enter_popup,
                    R.anim.screen_exit_popup,
                )
            )
        )
    }
}
