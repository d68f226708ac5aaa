/*
 * Carries a nullable FileMetadata list and has no constructor parameters of its own.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.files.FileMetadata

class GetUserFilesResponseBody : BaseResponse<List<FileMetadata>?>()
