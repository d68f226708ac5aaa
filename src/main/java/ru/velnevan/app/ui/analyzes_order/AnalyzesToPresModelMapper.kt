/*
 * Turns analysis-order data (a laboratory, file metadata, research entries and the order price)
 * into the presentation models that the screen's widgets display. Koin supplies a translations
 * repository and a file size formatter. Each method maps its input on its own, without shared
 * mutable state, so the methods can be called in any order.
 */
package ru.velnevan.app.ui.analyzes_order

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.analyzes.AnalyzesOrder
import ru.velnevan.app.models.data.analyzes.Laboratory
import ru.velnevan.app.models.data.analyzes.Researches
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.analyzes.analysis_title.AnalysisTitlePresModel
import ru.velnevan.app.widgets.file.FilePresModel
import ru.velnevan.app.widgets.guarantee.GuaranteePresModel
import ru.velnevan.app.widgets.image.ImagePresModel
import ru.velnevan.app.widgets.laboratory.LaboratoryPresModel
import ru.velnevan.app.widgets.price.PricePresModel

class AnalyzesToPresModelMapper : KoinComponent {

    /**
     * Koin resolves this lazily on first access. Only mapGuarantee uses it, to fill in a
     * description when the file has none.
     */
    private val translationsRepository: TranslationsRepository by inject()
    private val fileSizeFormatter:FileSizeFormatter by inject()


    /**
     * This always builds an image model with a null value and takes no input data.
     */
    fun mapImage() =
        ImagePresModel(null)


    fun mapLaboratory(
        from: Laboratory
    ) =
        LaboratoryPresModel(
            id = from.id,
            iconUrl = from.picture,
            title = from.networkName,
            address = from.address,
            workTimeDescription = from.workTime
        )


    /**
     * If the mime type has no known extension, the extension becomes "tmp". A null descriptionFile
     * is replaced by the cached translation for the hint key.
     */
    fun mapGuarantee(
        from: FileMetadata
    ) =
        GuaranteePresModel(
            name = from.title,
            url = from.url,
            extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp",
            description = from.descriptionFile ?: translationsRepository.findTranslationInCache(
                "telecheckup.researches.letter.hint"
            )
        )

    fun mapFiles(
        from: List<FileMetadata>
    ) : List<FilePresModel> {


        // This produces one FilePresModel per entry, in input order, and an empty list in gives an
        // empty list out. The upload date uses the dd.MM.yyyy pattern, and a missing type title
        // becomes an empty string.
        return from.map { f ->
            FilePresModel(
                id = f.id,
                name = f.title,
                url = f.url,
                extension = MimeTypesUtils.getExtensionsForMimeType(f.mime) ?: "tmp",
                iconRes = MimeTypesUtils.getIconForMimeType(f.mime),
                date = f.uploadedAt.formatTo("dd.MM.yyyy"),
                size = fileSizeFormatter.format(f.size),
                type = f.type?.title ?: "",
                isImage = MimeTypesUtils.isImage(f.mime)
            )
        }

    }

    fun mapAnalyzes(
        from: List<Researches>
    ) =
        from.map { a ->
            AnalysisTitlePresModel(
                title = a.name
            )
        }
    
    
    /**
     * A null priceFormat is shown as an empty string.
     */
    fun mapPrice(
        from: AnalyzesOrder
    ) = PricePresModel(
        from.priceFormat ?: ""
    )
    


    
}
