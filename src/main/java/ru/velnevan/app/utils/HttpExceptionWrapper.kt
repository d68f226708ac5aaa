/*
 * Wraps a Retrofit HTTP error so that its message also names the request method and URL.
 */
package ru.velnevan.app.utils

import retrofit2.HttpException

class HttpExceptionWrapper(private val ex: HttpException) : Throwable(ex) {

    override fun getLocalizedMessage(): String = buildString {
        append("URL: ")
        append(ex.response()?.raw()?.request?.method)
        append("  ")
        append(ex.response()?.raw()?.request?.url)
        append(". ")
        // A missing method or URL prints as "null". The tail is the message the cause constructor
        // derived from the wrapped exception.
        append(super.localizedMessage ?: "")
    }

}
