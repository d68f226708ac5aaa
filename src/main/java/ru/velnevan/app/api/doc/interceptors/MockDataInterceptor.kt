/*
 * Replaces real server responses with JSON files from the app's assets. For listed method/path
 * pairs it looks for a mock on every response, and for other requests only when the server answers
 * 404. The real request is executed first in both cases, so a network error propagates without any
 * mock lookup. loadMockFile maps the request to an asset path. A found mock replaces the body and
 * sets the status to 200 OK while keeping the original response headers; if no file exists, the
 * server response is returned untouched.
 */
package ru.velnevan.app.api.doc.interceptors

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import ru.velnevan.app.utils.getAssetsFileContent
import ru.velnevan.app.utils.logD
import java.util.Locale

class MockDataInterceptor(
    private val context: Context,
    private val forceMock: List<Pair<String, String>> = emptyList()
) : Interceptor {

    companion object {
        private const val LOG_TAG = "MockDataInterceptor"
        private const val ROOT_ASSETS_FOLDER = "api_mock"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val response = chain.proceed(request)

        var mockBody: String? = null
        // Method and path must both match exactly, e.g. ("GET", "/api/users"), and the method is
        // compared case-sensitively with the request's method.
        val forceMocksFor = forceMock.find { (method, path) ->
            method == request.method && path == request.url.encodedPath
        }

        if (forceMocksFor != null) {
            logD(
                LOG_TAG,
                "Force mock method: ${request.method} ${request.url.encodedPath}. Looking for mocks..."
            )

            mockBody = loadMockFile(request.method, request.url.encodedPathSegments)

            if (mockBody == null) {
                logD(
                    LOG_TAG,
                    "Mocks not found. Return original response"
                )
                return response
            } else {
                logD(
                    LOG_TAG,
                    "Mock data for: ${request.method} ${request.url.encodedPath}"
                )

                // The original body is closed before it is replaced, so its resources are
                // released.
                response.body?.close()
                return response.newBuilder()
                    .code(200)
                    .message("OK")
                    .body(
                        mockBody.toResponseBody()
                    )
                    .build()
            }
        }

        // Only 404 falls back to mocks; any other status, including other errors, is passed
        // through.
        return when (response.code) {
            404 -> {
                logD(
                    LOG_TAG,
                    "Resource not found for: ${request.method} ${request.url.encodedPath}. Looking for mocks..."
                )
                mockBody = loadMockFile(request.method, request.url.encodedPathSegments)

                if (mockBody == null) {
                    logD(
                        LOG_TAG,
                        "Mocks not found. Return original response"
                    )
                    response
                } else {
                    logD(
                        LOG_TAG,
                        "Mock data for: ${request.method} ${request.url.encodedPath}"
                    )

                    response.body?.close()
                    response.newBuilder()
                        .code(200)
                        .message("OK")
                        .body(
                            mockBody.toResponseBody()
                        )
                        .build()
                }
            }
            else -> response
        }
    }

    private fun loadMockFile(requestMethod: String, pathSegments: List<String>): String? {
        // Empty segments from a trailing slash are dropped and everything is lowercased, so GET
        // /api/Users/ gives api_mock/get/api/users/response.json.
        val file =
            "$ROOT_ASSETS_FOLDER/${requestMethod.lowercase(Locale.getDefault())}/${pathSegments.filter { it.isNotEmpty() }
                .joinToString("/") { it.lowercase(Locale.getDefault()) }}/response.json"

        logD(
            LOG_TAG,
            "Searching file: $file"
        )

        // Both callers treat a null result as no mock and return the real response.
        return context.getAssetsFileContent(file)

    }
}
