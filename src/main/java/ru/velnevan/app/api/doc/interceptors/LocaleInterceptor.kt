/*
 * Attaches the user's selected locale, read from the injected LocaleRepository, as the "locale"
 * header of every outgoing request.
 */
package ru.velnevan.app.api.doc.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.locale.repository.LocaleRepository

class LocaleInterceptor : Interceptor, KoinComponent {

    private val localeRepository: LocaleRepository by inject()

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // The repository is read on each request, so a newly selected locale applies to the very
        // next call.
        builder.header(HEADER_LOCALE, localeRepository.getSelectedLocale())
        return chain.proceed(builder.build())
    }

    private companion object {
        const val HEADER_LOCALE = "locale"
    }

}
