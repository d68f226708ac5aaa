/*
 * Shows a searchable list of analysis groups and opens a group's analyses when one is tapped.
 * initView binds the back button, search field and list, passes each text change to the view
 * model's changeSearchPhrase, and sets the hint and empty-list message from the translations
 * cache. It then observes screenState to show progress or set the items, and observes screenEvent
 * to push AnalyzesScreen for the chosen group. The back button closes the top screen.
 */
package ru.velnevan.app.ui.groups_analyzes

import android.view.View
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.analyzes.AnalyzesScreen
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.SearchInputDrView
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.widgets.analyzes.groups_analyzes.AnalysisGroupPresModel
import ru.velnevan.app.widgets.analyzes.groups_analyzes.GroupsAnalyzesItem

class GroupsAnalyzesScreen : MvvmScreen<ViewModel>(R.layout.s_groups_analyzes) {
    override val viewModel: ViewModel by viewModel()

    private var bBack: DrImageView? = null
    private var etSearch: SearchInputDrView? = null
    private var rvContent: ListWidget? = null
    /**
     * Injected lazily through Koin; only cached translations are read here, looked up by key.
     */
    private val translationsRepository: TranslationsRepository by inject()

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        etSearch = view.findViewById(R.id.etSearch)
        rvContent = view.findViewById(R.id.rvContent)

        // Every edit, including clearing the field, posts a new filtered Content; an empty phrase
        // keeps all groups because every title contains the empty string.
        etSearch?.addTextChangedListener {
            viewModel.changeSearchPhrase(it.toString())
        }
        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        etSearch?.setHint(translationsRepository.findTranslationInCache("analyses.search.title"))
        rvContent?.emptyItemsMessage(translationsRepository.findTranslationInCache("group.analyse.search.empty"))
        // Loading turns the list's progress on, and Content replaces the items and hides progress.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> showContent(it.items)
            }
        }
        observe(viewModel.screenEvent) {
            when (it) {
                is ScreenEvent.Detail -> showScreenDetailedAnalysis(it.item)
            }
        }
    }

    private fun showContent(list: List<GroupsAnalyzesItem>) {
        // The view model's list is copied into a new mutable list before it is handed to the
        // widget.
        rvContent?.setDataHideProgress(list.toMutableList())
    }

    private fun handleScreenStateLoading() {
        rvContent?.setProgressAndItems(true)
    }

    /**
     * The group's id and title become the arguments of the new screen, tagged with
     * AnalyzesScreen's class name.
     */
    private fun showScreenDetailedAnalysis(item: AnalysisGroupPresModel) {
        screensManager.showScreen(
            AnalyzesScreen.newInstance(item.id, item.title),
            tag = AnalyzesScreen::class.java.name
        )
    }
}
