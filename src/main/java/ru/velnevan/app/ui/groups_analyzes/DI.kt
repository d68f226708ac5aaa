/*
 * Koin module for the analysis groups screen that creates a new ViewModel, and a new mapper for
 * it, on each request.
 */
package ru.velnevan.app.ui.groups_analyzes

import org.koin.dsl.module

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository

val groupsAnalyzesScreenModule = module {

    factory {
        ViewModel(
            analysisRepository = get<AnalysisRepository>(),
            dialogsManager = get<DialogsManager>(),
            analysisGroupToPresModelMapper = get<AnalysisGroupToPresModelMapper>()
        )
    }

    factory { AnalysisGroupToPresModelMapper() }
}
