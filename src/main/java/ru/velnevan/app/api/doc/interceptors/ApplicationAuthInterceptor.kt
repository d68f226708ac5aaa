/*
 * Adds the application token to each request that is not on the excluded path list, obtaining a
 * token first if none is stored. When a failed response carries error code 300, it drops the
 * stored token, authorizes again and retries the request once. Tokens are stored and obtained
 * through the injected AppAuthorizationService, and tryAccessToken makes concurrent requests take
 * turns on this instance. Other failures are returned with their body rebuilt, because reading it
 * for inspection consumes it.
 */
package ru.velnevan.app.api.doc.interceptors

import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.responses.ErrorResponseBody
import ru.velnevan.app.models.services.auth.AppAuthorizationService
import ru.velnevan.app.utils.logE

/**
 * Interceptor проверяет протухший токен авторизации (код ошибки 300) и попытается обновить его
 */
class ApplicationAuthInterceptor(
    private val excludedPaths: List<String> = emptyList()
) : Interceptor, KoinComponent {

    private val appAuthorizationService: AppAuthorizationService by inject()

    private val gson = Gson()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // The match is exact on the encoded path: "/auth" in the list skips "/auth" but not
        // "/auth/".
        if (excludedPaths.contains(request.url.encodedPath)) {
            return chain.proceed(request)
        }

        if (appAuthorizationService.getToken() == null) {
            tryAccessToken()
        }

        val requestBuilder = request.newBuilder()
        // If authorization failed, the request goes out without a token header rather than being
        // aborted.
        appAuthorizationService.getToken()?.let { token ->
            requestBuilder.header(HEADER_TOKEN, token)
        }
        var response = chain.proceed(requestBuilder.build())

        if (response.isSuccessful) return response

        // string() consumes the one-shot body, so the else branch below must put it back if this
        // response is returned.
        val bodyAsString = response.body!!.string()
        var errorResponse: ErrorResponseBody? = null
        try {
            // Non-JSON or unexpected bodies leave errorResponse null, which leads to the else
            // branch.
            errorResponse = gson.fromJson(bodyAsString, ErrorResponseBody::class.java)
        } catch (ex: Exception) {
            // ignore
        }

        // Если в теле ответа ошибка авторизации, обновим токен
        if (errorResponse?.data?.error?.code == TOKEN_EXPIRED_CODE) {
            appAuthorizationService.deleteToken()

            tryAccessToken()

            val retryBuilder = request.newBuilder()
            appAuthorizationService.getToken()?.let { token ->
                retryBuilder.header(HEADER_TOKEN, token)
            }
            response = chain.proceed(retryBuilder.build())
        } else {
            response = response.newBuilder()
                .body(
                    bodyAsString.toResponseBody("application/json; charset=utf-8".toMediaTypeOrNull())
                )
                .build()
        }

        return response
    }

    private fun tryAccessToken() {
        synchronized(this) {
            synchronized(this) {
                // The token is checked again inside the lock, so threads that waited while another
                // one authorized reuse its token instead of authorizing again.
                if (appAuthorizationService.getToken() == null) {
                    try {
                        appAuthorizationService.authorizeApplication().blockingGet()
                    } catch (ex: Exception) {
                        logE("OkHttp", ex.toString())
                    }
                }
            }
        }
    }

    private companion object {
        const val HEADER_TOKEN = "token"
        const val TOKEN_EXPIRED_CODE = 300
    }
}
