/*
 * Sets Glide's app-wide behaviour: every request defaults to ARGB_8888 decoding, and GlideUrl
 * images are fetched through an OkHttp client built with interceptors taken from Koin. Glide calls
 * applyOptions and registerComponents itself while it initializes.
 */
package ru.velnevan.app.base.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import java.io.InputStream
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.api.doc.interceptors.AppVersionInterceptor
import ru.velnevan.app.api.doc.interceptors.ApplicationAuthInterceptor
import ru.velnevan.app.api.doc.interceptors.LocaleInterceptor
import ru.velnevan.app.api.doc.interceptors.UserAuthInterceptor

/**
 * Кастомизация поведеления Glide:
 * 1. Все картинки будут декодированы в формате ARGB_8888 (без компрессии цветов)
 * 2. Все запросы по загрузке картинок будут пропущены через инцепторы авторизации
 */
open class GlideModule: AppGlideModule(), KoinComponent {

    /**
     * These options are the base each request starts from, so a single request can still set its
     * own decode format.
     */
    override fun applyOptions(context: Context, glideBuilder: GlideBuilder) {
        glideBuilder.setDefaultRequestOptions(
            RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
        )
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        // Each interceptor is resolved from Koin at this moment, so Koin must already hold their
        // definitions when Glide first initializes. They run in the order they are added here.
        val glideClient = OkHttpClient.Builder()
            .addInterceptor(get<UserAuthInterceptor>())
            .addInterceptor(get<ApplicationAuthInterceptor>())
            .addInterceptor(get<LocaleInterceptor>())
            .addInterceptor(get<AppVersionInterceptor>())
            .build()

        // Append adds this loader after any GlideUrl-to-InputStream loaders already registered
        // instead of removing them.
        registry.append(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(glideClient)
        )
    }

}
