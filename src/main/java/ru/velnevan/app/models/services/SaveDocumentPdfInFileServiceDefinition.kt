/*
 * Builds the PDF-saving service from the scope's Android context and a permissions service that
 * Koin resolves by type, ignoring the invoke parameters.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.save_pdf.SaveDocumentPdfInFileService
import ru.velnevan.app.models.services.save_pdf.SaveDocumentPdfInFileServiceImpl

internal object SaveDocumentPdfInFileServiceDefinition : (Scope, ParametersHolder) -> SaveDocumentPdfInFileService {
    /**
     * androidPermissionsService must be passed by name. Because an earlier parameter is skipped, a
     * positional argument in its place would bind to that defaulted parameter instead.
     */
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): SaveDocumentPdfInFileService = SaveDocumentPdfInFileServiceImpl(
        scope.androidContext(),
        // the second constructor parameter keeps its default value
        androidPermissionsService = scope.get(),
    )
}
