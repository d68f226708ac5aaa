/*
 * The type argument is a non-null FileType list; the class has no constructor parameters of its
 * own.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.files.FileType

class GetUserTypesResponseBody : BaseResponse<List<FileType>>()
