/*
 * Adds the user token header to outgoing OkHttp requests, except for the excluded paths, and first
 * obtains a token if none is held. On an unsuccessful response it parses the body as an error. If
 * the error code marks the token as expired, it deletes the token, obtains a new one and retries
 * the request once. Otherwise it rebuilds the consumed body. Token refresh blocks the calling
 * thread and runs one thread at a time on this interceptor. A failed refresh leads to a logout or
 * a log entry, depending on the error and the flavor.
 */
package ru.velnevan.app.api.doc.interceptors

import com.google.gson.Gson
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.HttpException
import ru.velnevan.app.api.doc.responses.ErrorResponseBody
import ru.velnevan.app.models.services.auth.RefreshTokenNotExistsException
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.utils.logE
import ru.velnevan.app.utils.toErrorResponse

class UserAuthInterceptor(private val excludedPaths: List<String> = emptyList()) : Interceptor,
    KoinComponent {

    private val userAuthorizationService: UserAuthorizationService by inject()
    private val flavorsProvider: FlavorsProvider by inject()
    private val gson = Gson()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Matching is exact against the encoded path, so a path with an extra trailing slash is
        // not excluded.
        if (excludedPaths.contains(request.url.encodedPath)) {
            return chain.proceed(request)
        }

        // If the refresh fails, the token stays null and the request is sent without the header.
        if (userAuthorizationService.token == null) requestNewToken()

        var mutableRequest = request.newBuilder()
        userAuthorizationService.token?.let { mutableRequest.header(HEADER_TOKEN, it) }

        var response = chain.proceed(mutableRequest.build())

        if (!response.isSuccessful) {
            // string() reads the whole body and closes it, so the body can be read only once and
            // must be rebuilt below.
            val bodyAsString = response.body!!.string()
            val responseBody = try {
                gson.fromJson(bodyAsString, ErrorResponseBody::class.java)
            } catch (e: Exception) {
                null
            }
            // A body that cannot be parsed, or one with no data or no error, counts as not
            // expired.
            val tokenExpired = responseBody?.data?.let { data ->
                data.error?.let { error ->
                    error.code == TOKEN_EXPIRED_CODE
                }
            } ?: false

            if (tokenExpired) {
                // Token expired on the server: drop it, fetch a new one and retry once
                userAuthorizationService.deleteToken()
                requestNewToken()
                mutableRequest = request.newBuilder()
                userAuthorizationService.token?.let { mutableRequest.header(HEADER_TOKEN, it) }
                // There is only one retry, and this second response is returned as it is, even if
                // it is also unsuccessful.
                response = chain.proceed(mutableRequest.build())
            } else {
                // The body was consumed above, so it is rebuilt for downstream consumers
                response = response.newBuilder()
                    .body(bodyAsString.toResponseBody("application/json; charset=utf-8".toMediaType()))
                    .build()
            }
        }

        return response
    }

    private fun requestNewToken() {
        // The null check is repeated inside the lock, so threads waiting here skip the refresh
        // once the first thread has stored a token.
        synchronized(this) {
            if (userAuthorizationService.token == null) {
                // The returned value is treated as the failure, and null means the refresh
                // succeeded.
                val refreshError = userAuthorizationService.refreshTokens().blockingGet()
                when (refreshError) {
                    null -> {}
                    is RefreshTokenNotExistsException -> when (flavorsProvider.getFlavor()) {
                        Flavor.DOCTOR_NEAR -> userAuthorizationService.logout().blockingGet()
                        else -> userAuthorizationService.refreshTokens().blockingGet()
                    }
                    is HttpException -> {
                        val responseData = refreshError.toErrorResponse()
                        val responseError = responseData?.data?.error
                        // Only error code 310 leads to a logout. A missing error body or any other
                        // code is logged instead.
                        val logout = when {
                            responseData == null -> false
                            responseError == null -> false
                            responseError.code == REFRESH_TOKEN_NOT_VALID_CODE -> true
                            else -> false
                        }
                        if (logout) {
                            userAuthorizationService.logout().blockingGet()
                        } else {
                            logE("OkHttp", refreshError.toString())
                        }
                    }
                    else -> logE("OkHttp", refreshError.toString())
                }
            }
        }
    }

    companion object {
        private const val HEADER_TOKEN = "User-Token"
        /**
         * A refresh error with this code makes requestNewToken log the user out.
         */
        private const val REFRESH_TOKEN_NOT_VALID_CODE = 310
        /**
         * A request error with this code triggers the delete, refresh and single retry in
         * intercept.
         */
        private const val TOKEN_EXPIRED_CODE = 104
    }
}
