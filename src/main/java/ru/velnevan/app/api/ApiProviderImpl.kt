/*
 * Builds one Retrofit client when the object is constructed and exposes the DocApi created from
 * it. Gson gets the caller's adapters, each wrapped with nullSafe, and then the Question
 * deserializer. Responses come back as RxJava2 types, and the OkHttp client gets fixed 60-second
 * timeouts plus the given interceptors.
 */
package ru.velnevan.app.api

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.data_adapters.QuestionGsonDeserializer
import ru.velnevan.app.models.data.chat.smart.Question

class ApiProviderImpl(
    private val baseUrl: String,
    private val docApiInterceptors: List<Interceptor> = emptyList(),
    private val docApiCustomTypeAdapters: Map<Class<*>, TypeAdapter<*>> = emptyMap()
) : ApiProvider {

    /**
     * Assigned only in init, so the whole HTTP stack is built eagerly when the provider is
     * constructed.
     */
    override val docApi: DocApi

    init {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl).apply {
                val gsonBuilder = GsonBuilder()
                // nullSafe makes JSON null read as null and null values write as JSON null without
                // calling the adapter. Adapters that call nextString directly would otherwise fail
                // on null.
                docApiCustomTypeAdapters.forEach { (type, adapter) ->
                    gsonBuilder.registerTypeAdapter(type, adapter.nullSafe())
                }
                addConverterFactory(
                    GsonConverterFactory.create(
                        gsonBuilder
                            .registerTypeAdapter(Question::class.java, QuestionGsonDeserializer())
                            .create()
                    )
                )
                // Every Rx type created by DocApi subscribes on a new thread, so callers need not
                // add their own subscribeOn.
                addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread())
                )
            }
            .client(
                OkHttpClient.Builder().apply {
                    // callTimeout bounds the whole call, while the other three bound the
                    // individual connect, read and write phases.
                    connectTimeout(60, TimeUnit.SECONDS)
                    callTimeout(60, TimeUnit.SECONDS)
                    readTimeout(60, TimeUnit.SECONDS)
                    writeTimeout(60, TimeUnit.SECONDS)
                    // Interceptors are added as application interceptors in list order, so earlier
                    // ones see the request first.
                    docApiInterceptors.forEach {
                        addInterceptor(it)
                    }
                }.build()
            )
            .build()
        docApi = retrofit.create(DocApi::class.java)
    }
}
