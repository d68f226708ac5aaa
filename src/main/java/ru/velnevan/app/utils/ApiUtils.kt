/*
 * Helpers for Retrofit/OkHttp calls. One set turns a failed call's throwable into an
 * ErrorResponseBody by reading the HTTP error body and parsing it as JSON with Gson. The other
 * wraps a local File as a multipart form part named "file".
 */
package ru.velnevan.app.utils

import com.google.gson.Gson
import java.io.File
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import retrofit2.Response
import ru.velnevan.app.api.doc.responses.ErrorResponseBody

/**
 * Only an HttpException gives a result; any other throwable, a missing error body or unparseable
 * JSON yields null. Reading string() consumes the OkHttp body, so it can be read only once.
 */
fun Throwable.toErrorResponse(): ErrorResponseBody? = (this as? HttpException)?.response()?.toErrorResponse()

private fun Response<*>.toErrorResponse(): ErrorResponseBody? = errorBody()?.string().toErrorResponse()

/**
 * A parse exception is swallowed and becomes null rather than propagating to the caller.
 */
private fun String?.toErrorResponse() = try {
    Gson().fromJson(this, ErrorResponseBody::class.java)
} catch (ex: Exception) {
    null
}

fun File.toMultipartFormData(): MultipartBody.Part {
    // Matching is case-sensitive, so "PNG" falls to the else branch. The empty type makes
    // toMediaTypeOrNull return null, and the part is sent without a content type.
    val mimeType = when (extension) {
        "png"  -> "image/png"
        "jpg"  -> "image/jpg"
        "jpeg" -> "image/jpeg"
        "gif"  -> "image/gif"
        "pdf"  -> "application/pdf"
        "txt"  -> "text/plain"
        "doc"  -> "application/msword"
        "xls"  -> "application/vnd.ms-excel"
        "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        else   -> ""
    }
    // The form field name is always "file", and the filename is the file's own name.
    val headers = Headers.headersOf("Content-Disposition", "form-data; name=\"file\"; filename=\"$name\"")

    return MultipartBody.Part.create(headers, asRequestBody(mimeType.toMediaTypeOrNull()))
}
