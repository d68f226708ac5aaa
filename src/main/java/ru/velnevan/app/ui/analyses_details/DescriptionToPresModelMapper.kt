package ru.velnevan.app.ui.analyses_details

import ru.velnevan.app.models.data.analyzes.Description
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.widgets.analyzes.description.DescriptionPresModel

/**
 * One card per description section, in the order the server lists them. The first card also
 * carries the biomaterial and the time to the result. A section without text is not shown as a card.
 */
class DescriptionToPresModelMapper(private val translationsRepository: TranslationsRepository) {

    fun map(from: Description, biomaterial: String?, timeToDone: String?): List<DescriptionPresModel> =
        listOf(
            DescriptionPresModel(
                title = translationsRepository.findTranslationInCache("analyse.details.description.analyze"),
                bioTitle = biomaterial,
                term = timeToDone,
                description = from.analyses,
                isShowCard = !from.analyses.isNullOrBlank() || !biomaterial.isNullOrBlank() || !timeToDone.isNullOrBlank()
            ),
            mapSection("analyse.details.description.when_to_get_tested", from.tested),
            mapSection("analyse.details.description.preparation", from.research),
            mapSection("analyse.details.description.contraindications", from.contAndRest),
            mapSection("analyse.details.description.interpretation", from.interOfAnalyses)
        )

    private fun mapSection(titleKey: String, text: String?) = DescriptionPresModel(
        title = translationsRepository.findTranslationInCache(titleKey),
        description = text,
        isShowCard = !text.isNullOrBlank()
    )
}
