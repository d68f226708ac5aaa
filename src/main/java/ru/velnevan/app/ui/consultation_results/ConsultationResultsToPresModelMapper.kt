/*
 * Turns a ConsultationResults record into the ConsultationResultsPresModel shown on the
 * consultation results screen. map builds the doctor header, a date and time range, the repeat
 * flag and the chat button label, and hands the list of result blocks to createResults, whose
 * output also sets isResults. createResults branches on roleAssistant: an assistant consultation
 * gives at most a comment and a files block, while a patient consultation gives up to seven blocks
 * in a fixed order. Every label is read from the translations cache, and the three services are
 * injected lazily through Koin, so a Koin context must be running before the first map call.
 */
package ru.velnevan.app.ui.consultation_results

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.consultations.ConsultationResults
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.views.DocumentListItemView
import ru.velnevan.app.widgets.consultation.result.Recommendation

/**
 * Holds no state besides the injected services, so one instance can map any number of results one
 * after another.
 */
class ConsultationResultsToPresModelMapper : KoinComponent {

    /**
     * Injected with by inject(), which is lazy, so each service is looked up from Koin on its
     * first use and not when the mapper is constructed.
     */
    private val dateTimeFormatter: DateTimeFormatter by inject()

    private val translationsRepository: TranslationsRepository by inject()

    private val fileSizeFormatter: FileSizeFormatter by inject()

    /**
     * Reads every field it needs straight from the record and uses the cached translations for
     * labels, so a cache without the needed keys affects only the label text.
     */
    fun map(
        from: ConsultationResults
    ): ConsultationResultsPresModel {

        val doctor = ConsultationResultsPresModel.Doctor(
            from.doctor.photo,
            when (from.roleAssistant) {
                // Assistant consultations show only the specialization name with its first letter
                // upper-cased, and experience is never added.
                true -> from.specialization.name.replaceFirstChar { it.uppercase() }
                // Patient consultations append ", N <years word> <experience text>" only when
                // experience is non-null and non-zero. The years word depends on N: 1, 21, 31, 41
                // and 51 use age.1; 2–4, 22–24 through 52–54 use age.2; 5–20, 25–30 through 55–60
                // use age.5; anything else gives an empty word. For example, 23 gives ", 23 " plus
                // the age.2 text, and 12 falls in 5..20 and gets age.5. The whole string then has
                // its first character upper-cased.
                false -> "${from.specialization.name}${
                    from.doctor.experience?.takeIf { it != 0 }?.let {
                        ", $it ${
                            when (it) {
                                in listOf(
                                    1, 21, 31, 41, 51
                                ) -> translationsRepository.findTranslationInCache(
                                    "doctor.consultations.table.age.1"
                                )
                                in listOf(2, 3, 4, 22, 23, 24, 32, 33, 34, 42, 43, 44, 52, 53, 54) -> translationsRepository.findTranslationInCache(
                                    "doctor.consultations.table.age.2"
                                )
                                in 5..20, in 25..30, in 35..40, in 45..50, in 55..60 -> translationsRepository.findTranslationInCache(
                                    "doctor.consultations.table.age.5"
                                )
                                else -> ""
                            }
                        } ${translationsRepository.findTranslationInCache("doctor.experience.text")}"
                    } ?: ""
                }".replaceFirstChar { it.uppercase() }
            },
            from.doctor.fio
        )

        // Produces "<human-readable date>, HH:mm-HH:mm", for example a date followed by ",
        // 09:00-09:30", using the second month form and the slot's start and end times.
        val dateTime = "${
            dateTimeFormatter.toHumanReadableFormat(
                from.slot.date,
                true,
                DateTimeFormatter.MonthForm.SECOND
            )
        }, ${
            from.slot.timeFrom.formatTo("HH:mm")
        }-${
            from.slot.timeTo.formatTo("HH:mm")
        }"

        // A missing canRepeatOrder counts as repeatable.
        val canRepeat = from.canRepeatOrder ?: true

        val results = createResults(from)

        // Only a patient consultation that is neither ENDED nor FILLED gets the live chat label.
        // Assistant consultations, and patient ones that are ENDED or FILLED, get the chat history
        // label.
        val chatBtnTitle = if (!from.roleAssistant && from.status != ConsultationStatus.ENDED && from.status != ConsultationStatus.FILLED) {
            translationsRepository.findTranslationInCache(
                "result.consultation.chat"
            )
        } else {
            translationsRepository.findTranslationInCache(
                "result.consultation.history.chat"
            )
        }

        // isResults comes from the built list, so it is false exactly when createResults added no
        // block.
        return ConsultationResultsPresModel(
            doctor = doctor,
            startDateTime = dateTime,
            canRepeatOrder = canRepeat,
            results = results,
            isResults = results.isNotEmpty(),
            chatButtonText = chatBtnTitle,
            roleAssistant = from.roleAssistant,
            type = from.slot.receptionTypeId
        )
    }

    /**
     * Blocks are appended in display order, so moving an if block changes their order on screen.
     */
    private fun createResults(from: ConsultationResults): List<ResultsListItemPresModel> {
        // A fresh list is built for each call, so results from earlier calls never carry over.
        val res = ArrayList<ResultsListItemPresModel>()

        // Assistant branch: a blank or null comment and a null or empty file list add no block.
        if (from.roleAssistant) {
            // ассистент
            from.comment?.takeIf { it.isNotBlank() }?.let { comment ->
                res.add(
                    ResultsListItemPresModel.TitleAndText(
                        title = translationsRepository.findTranslationInCache("result.consultation.comment"),
                        text = comment
                    )
                )
            }

            // The files block appears only for a non-empty list, so the screen never shows a files
            // title with nothing under it.
            from.files?.takeIf { it.isNotEmpty() }?.let { files ->
                res.add(
                    ResultsListItemPresModel.DocumentsBlock(
                        title = translationsRepository.findTranslationInCache("result.consultation.files"),
                        files = files.map {
                            // An unrecognised MIME type still gets a "tmp" extension, and the
                            // upload date is shown as dd.MM.yyyy.
                            DocumentListItemView.Model(
                                id = it.id,
                                url = it.url,
                                iconRes = MimeTypesUtils.getIconForMimeType(it.mime),
                                name = it.title,
                                extension = MimeTypesUtils.getExtensionsForMimeType(it.mime) ?: "tmp",
                                date = it.uploadedAt.formatTo("dd.MM.yyyy"),
                                size = fileSizeFormatter.format(it.size),
                                type = it.type?.title,
                                isImage = MimeTypesUtils.isImage(it.mime)
                            )
                        }
                    )
                )
            }
        } else {
            // пациент

            // подозреваемое заболевание
            from.results?.find { it.code == "probable_diagnosis" }?.takeIf { it.value.isNotBlank() }
                ?.let { item ->
                    res.add(
                        ResultsListItemPresModel.TitleAndText(
                            title = translationsRepository.findTranslationInCache("result.consultation.disease"),
                            text = item.value
                        )
                    )
                }

            // файлы
            from.files?.takeIf { it.isNotEmpty() }?.let { files ->
                res.add(
                    ResultsListItemPresModel.DocumentsBlock(
                        title = translationsRepository.findTranslationInCache("result.consultation.files"),
                        files = files.map {
                            // Builds the same file items as the assistant branch, so any change to
                            // one mapping has to be made in the other too.
                            DocumentListItemView.Model(
                                id = it.id,
                                url = it.url,
                                iconRes = MimeTypesUtils.getIconForMimeType(it.mime),
                                name = it.title,
                                extension = MimeTypesUtils.getExtensionsForMimeType(it.mime) ?: "tmp",
                                date = it.uploadedAt.formatTo("dd.MM.yyyy"),
                                size = fileSizeFormatter.format(it.size),
                                type = it.type?.title,
                                isImage = MimeTypesUtils.isImage(it.mime)
                            )
                        }
                    )
                )
            }

            // необходимый специалист
            from.recommendations?.find { it.code == "specialties" }?.let { item ->
                if (item.value.isNotEmpty()) {
                    // Unlike the generic recommendation blocks, specialist items keep their id and
                    // show the right arrow.
                    res.add(
                        ResultsListItemPresModel.SpecialistsBlock(
                            title = translationsRepository.findTranslationInCache("result.consultation.need.specialization"),
                            specialists = item.value.mapIndexed { index, data ->
                                Recommendation(
                                    id = data.id,
                                    title = data.name,
                                    comment = data.comment.orEmpty(),
                                    showRightArrow = true,
                                    isLast = item.value.size - 1 == index
                                )
                            }
                        )
                    )
                }
            }

            // анализы
            from.recommendations?.find { it.code == "laboratory_researches" }?.let { item ->
                if (item.value.isNotEmpty()) {
                    // find keeps only the first recommendation with this code, and an empty value
                    // list adds nothing.
                    res.add(
                        createRecommendationPresModel(
                            title = translationsRepository.findTranslationInCache("result.consultation.analyzes"),
                            recommendation = item
                        )
                    )
                }
            }

            // обследования
            from.recommendations?.find { it.code == "instrumental_researches" }?.let { item ->
                if (item.value.isNotEmpty()) {
                    // Instrumental research comes after laboratory research and before drugs,
                    // matching the order of the add calls.
                    res.add(
                        createRecommendationPresModel(
                            title = translationsRepository.findTranslationInCache("result.consultation.researches"),
                            recommendation = item
                        )
                    )
                }
            }

            // медикаменты
            from.recommendations?.find { it.code == "drugs" }?.let { item ->
                if (item.value.isNotEmpty()) {
                    // Drugs are the last recommendation block, and only the conclusion text can
                    // follow them.
                    res.add(
                        createRecommendationPresModel(
                            title = translationsRepository.findTranslationInCache("result.consultation.drugs"),
                            recommendation = item
                        )
                    )
                }
            }

            // рекомендации
            from.results?.find { it.code == "conclusion" }?.takeIf { it.value.isNotBlank() }
                ?.let { item ->
                    res.add(
                        ResultsListItemPresModel.TitleAndText(
                            title = translationsRepository.findTranslationInCache(
                                "result.consultation.recommendation"
                            ),
                            text = item.value
                        )
                    )
                }
        }

        // The list can be empty, for example for a patient with no results, files or
        // recommendations, and map then sets isResults to false.
        return res
    }

    /**
     * Callers add this block only for a non-empty value list. isLast is true for exactly the
     * final item, e.g. index 2 of 3.
     */
    private fun createRecommendationPresModel(
        title: String,
        recommendation: ConsultationResults.Recommendation
    ): ResultsListItemPresModel.RecommendationsBlock {
        // Items keep the order of the value list, and each one takes its title and comment from
        // the matching entry, with a null comment turned into an empty string.
        return ResultsListItemPresModel.RecommendationsBlock(
            title = title,
            recommendations = recommendation.value.mapIndexed { index, data ->
                Recommendation(
                    title = data.name,
                    comment = data.comment.orEmpty(),
                    isLast = recommendation.value.size - 1 == index
                )
            }
        )
    }
}
