/*
 * Flattens a TelecheckupResearchStepInfo into the ordered rows the research step adapter displays.
 * The order is laboratory, guarantee letter block, analyses files block, optional analyses
 * description, then assigned researches. Each helper returns an empty list for null or empty
 * input, so a missing section adds no rows, not even its header. Header texts come from the
 * translation cache, and the repository and size formatter are resolved through Koin on first use.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.labaratory.Laboratory
import ru.velnevan.app.models.data.telecheckup.TelecheckupResearchStepInfo
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.utils.formatTo

class TelecheckupResearchStepInfoToPresModelMapper : KoinComponent {

	private val translationsRepository: TranslationsRepository by inject()
	private val fileSizeFormatter: FileSizeFormatter by inject()

	fun map(from: TelecheckupResearchStepInfo): List<ResearchPresModel> {
		// The order of this plus chain is the order of rows on screen.
		return mapLaboratory(from.laboratory)
			.plus(mapGuaranteeLetter(from.guaranteeLetter))
			.plus(mapAnalysesFiles(from.analysesFiles))
			.plus(from.takeIf { it.analysisPrepareInfo != null }?.let {
				mapDescription(from.description
					?: translationsRepository.findTranslationInCache("telecheckup.researches.analyses.description"))
			})
			.filterNotNull()
			.plus(mapResearches(from.researches))
	}

	private fun mapLaboratory(from: Laboratory?): List<ResearchPresModel.Laboratory> {
		return if (from != null) {
			listOf(
				ResearchPresModel.Laboratory(
					id = from.id,
					iconUrl = from.icon,
					title = from.name,
					address = from.address ?: "",
					workTimeDescription = from.workingTime ?: ""
				)
			)
		} else {
			emptyList()
		}
	}

	/**
	 * A present letter always yields three rows: a header flagged true, the letter itself, and a
	 * header flagged false. The last header uses descriptionFile, or the cached hint translation
	 * when that is null.
	 */
	private fun mapGuaranteeLetter(from: FileMetadata?): List<ResearchPresModel> {
		return if (from != null) {
			val name = from.title
			val url = from.url
			// When the mime type maps to no known extension, "tmp" is used.
			val extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp"

			listOf(
				ResearchPresModel.Header(
					translationsRepository.findTranslationInCache("telecheckup.researches.letter.title"),
					true
				),
				ResearchPresModel.LetterOfGuarantee(url, name, extension),
				ResearchPresModel.Header(
					from.descriptionFile
						?: translationsRepository.findTranslationInCache("telecheckup.researches.letter.hint"),
					false
				)
			)
		} else emptyList()
	}

	private fun mapAnalysesFiles(from: List<FileMetadata>?): List<ResearchPresModel> {
		if (from.isNullOrEmpty()) return emptyList()

		return listOf(
			ResearchPresModel.Header(
				translationsRepository.findTranslationInCache("telecheckup.researches.analises"),
				true
			)
		).plus(from.map {
			val uuid = it.id
			val name = it.title
			val url = it.url
			val extension = MimeTypesUtils.getExtensionsForMimeType(it.mime) ?: "tmp"
			val icon = MimeTypesUtils.getIconForMimeType(it.mime)
			// Formats the upload time with the day.month.year pattern "dd.MM.yyyy".
			val date = it.uploadedAt.formatTo("dd.MM.yyyy")
			val size = fileSizeFormatter.format(it.size)
			// A file without a type shows an empty string.
			val type = it.type?.title ?: ""
			val isImage = MimeTypesUtils.isImage(it.mime)

			ResearchPresModel.File(uuid, url, icon, name, extension, date, size, type, isImage)
		})
	}

	/**
	 * A non-empty list gets one header followed by one Analysis row per research, showing only its
	 * title.
	 */
	private fun mapResearches(from: List<TelecheckupResearchStepInfo.ResearchInfo>?): List<ResearchPresModel> {
		if (from.isNullOrEmpty()) return emptyList()

		return listOf(
			ResearchPresModel.Header(
				translationsRepository.findTranslationInCache("telecheckup.researches.assigned.title"),
				true
			)
		).plus(from.map { ResearchPresModel.Analysis(it.title) })
	}

	private fun mapDescription(from: String): ResearchPresModel.AnalysesDescription {
		return ResearchPresModel.AnalysesDescription(from)
	}
}
