/*
 * Adds the device model name from Build.MODEL as the "device" header on every outgoing request,
 * overwriting any existing value of that header.
 */
package ru.velnevan.app.api.doc.interceptors

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent

class DeviceInfoInterceptor : Interceptor, KoinComponent {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header(HEADER, Build.MODEL)
        return chain.proceed(builder.build())
    }

    private companion object {
        const val HEADER = "device"
    }

}
