/*
 * Stamps every request passing through with a fixed app version string in the "version" header,
 * replacing any value already set, before handing it down the chain.
 */
package ru.velnevan.app.api.doc.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent

class AppVersionInterceptor : Interceptor, KoinComponent {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header(HEADER_VERSION, "2.1.9")
        return chain.proceed(builder.build())
    }

    private companion object {
        const val HEADER_VERSION = "version"
    }

}
