package ru.velnevan.app.ui.main.stories

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.velnevan.app.models.data.stories.repository.StoriesRepository

/**
 * Koin module for StoriesActivity. StoriesRepository comes from the data module.
 */
val storiesActivityModule = module {
    viewModel {
        ViewModel(get<StoriesRepository>())
    }
}
