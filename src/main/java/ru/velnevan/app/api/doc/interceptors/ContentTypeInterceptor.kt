package ru.velnevan.app.api.doc.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks every request as JSON, replacing any "Content-Type" header the request already has.
 */
class ContentTypeInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON)
        return chain.proceed(builder.build())
    }

    private companion object {
        const val HEADER_CONTENT_TYPE = "Content-Type"
        const val CONTENT_TYPE_JSON = "application/json"
    }

}
