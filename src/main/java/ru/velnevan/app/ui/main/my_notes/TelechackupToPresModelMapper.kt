package ru.velnevan.app.ui.main.my_notes

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.telecheckup.Telechackup
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.widgets.telecheckup.TelechackupPresModel

class TelechackupToPresModelMapper : KoinComponent {

    private val translationsRepository: TranslationsRepository by inject()

    fun map(from: List<Telechackup>): List<TelechackupPresModel> {
        return from.map { createTelecheckup(it) }
    }

    private fun createTelecheckup(telechackup: Telechackup): TelechackupPresModel {
        // A null current step leaves type and completeStatus null. With a step, the
        // titleStep reads like "2/5 Step title". The category is the first category's name, or
        // empty when the list is null or empty.
        return TelechackupPresModel(
            id = telechackup.id,
            type = telechackup.currentStep?.type,
            completeStatus = telechackup.currentStep?.completeStatus,
            title = telechackup.title,
            titleStep = if (telechackup.currentStep != null) {
                "${telechackup.currentStepInList}/${telechackup.countSteps} ${telechackup.currentStep?.title}"
            } else {
                // Without a current step, the checkup is shown as completed successfully.
                translationsRepository.findTranslationInCache("my.orders.completed.successfully")
            },
            description = telechackup.description ?: "",
            countSteps = telechackup.countSteps,
            currentStepInList = telechackup.currentStepInList,
            category = telechackup.categories?.takeIf { it.isNotEmpty() }?.first()?.name ?: ""
        )
    }
}
