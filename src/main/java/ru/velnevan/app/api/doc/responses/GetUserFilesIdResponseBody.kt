/*
 * Carries a single nullable FileMetadata, using BaseResponse's constructor defaults.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.files.FileMetadata

class GetUserFilesIdResponseBody : BaseResponse<FileMetadata?>()
