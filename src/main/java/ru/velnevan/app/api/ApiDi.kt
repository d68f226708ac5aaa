/*
 * Registers with Koin the singletons that build the HTTP API: one ApiProvider made from a base
 * URL, an interceptor list and a map of Gson type adapters, four interceptor singletons, and the
 * DocApi taken from that provider. When ApiProvider is first resolved, it reads the current host
 * from HostsRepository and pulls the interceptors registered further down, so those must be
 * resolvable at that point. DocApi is read from the same ApiProvider instance, so both share one
 * configuration.
 */
package ru.velnevan.app.api

import com.google.gson.TypeAdapter
import java.io.File
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.data_adapters.ChatMessageStatusGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.ConsultationDetailsChannelGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.ConsultationStatusGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.ConsultationTypeGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.FileGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.JodaLocalDateGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.JodaLocalDateTimeGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.JodaLocalTimeGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.QuestionTypeGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.RegistrationFlowGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.SmartChatSessionStatusGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.TelecheckupCompleteStatusGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.TelecheckupTypeGsonTypeAdapter
import ru.velnevan.app.api.doc.interceptors.AppVersionInterceptor
import ru.velnevan.app.api.doc.interceptors.ApplicationAuthInterceptor
import ru.velnevan.app.api.doc.interceptors.ContentTypeInterceptor
import ru.velnevan.app.api.doc.interceptors.DeviceInfoInterceptor
import ru.velnevan.app.api.doc.interceptors.LocaleInterceptor
import ru.velnevan.app.api.doc.interceptors.MockDataInterceptor
import ru.velnevan.app.api.doc.interceptors.UserAuthInterceptor
import ru.velnevan.app.models.data.chat.ChatMessage
import ru.velnevan.app.models.data.chat.smart.Question
import ru.velnevan.app.models.data.chat.smart.SmartChatSessionStatus
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.services.registration_flow.RegistrationFlow

val apiModule = module {
    single<ApiProvider> {
        // Koin runs this block once, so the host is read a single time; a later host change in
        // HostsRepository does not reach this provider.
        val baseUrl = "https://${get<HostsRepository>().getCurrentHost()}/api/v1/"

        // Three interceptors are built fresh here, while the other four come from the Koin
        // singletons registered below. The list order is passed to ApiProviderImpl unchanged.
        // MockDataInterceptor gets an empty list as its second argument.
        val interceptors = listOf(
            ContentTypeInterceptor(),
            DeviceInfoInterceptor(),
            get<LocaleInterceptor>(),
            get<AppVersionInterceptor>(),
            get<ApplicationAuthInterceptor>(),
            get<UserAuthInterceptor>(),
            MockDataInterceptor(androidContext(), listOf())
        )

        // The first entry of each list is also passed separately as the adapter's first argument.
        // For LocalDate that is "yyyy-MM-dd", and the whole list goes in as the second argument.
        val dateFormats = listOf("yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", "dd.MM.yyyy")
        val dateTimeFormats = listOf("dd.MM.yyyy HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", "yyyy-MM-dd HH:mm:ss")

        // Keyed by the exact Java class, so each model type or nested enum-like type gets its own
        // adapter instance for the lifetime of this singleton.
        val adapterFactories = mapOf<Class<*>, TypeAdapter<*>>(
            File::class.java to FileGsonTypeAdapter(),
            RegistrationFlow::class.java to RegistrationFlowGsonTypeAdapter(),
            LocalTime::class.java to JodaLocalTimeGsonTypeAdapter(),
            LocalDate::class.java to JodaLocalDateGsonTypeAdapter(dateFormats[0], dateFormats),
            LocalDateTime::class.java to JodaLocalDateTimeGsonTypeAdapter(dateTimeFormats[0], dateTimeFormats),
            Question.Type::class.java to QuestionTypeGsonTypeAdapter(),
            ConsultationStatus::class.java to ConsultationStatusGsonTypeAdapter(),
            SmartChatSessionStatus::class.java to SmartChatSessionStatusGsonTypeAdapter(),
            ChatMessage.Status::class.java to ChatMessageStatusGsonTypeAdapter(),
            ConsultationDetails.Channel::class.java to ConsultationDetailsChannelGsonTypeAdapter(),
            ConsultationType::class.java to ConsultationTypeGsonTypeAdapter(),
            TelecheckupStep.CompleteStatus::class.java to TelecheckupCompleteStatusGsonTypeAdapter(),
            TelecheckupStep.Type::class.java to TelecheckupTypeGsonTypeAdapter(),
        )

        ApiProviderImpl(baseUrl, interceptors, adapterFactories)
    }

    single { AppVersionInterceptor() }
    single { LocaleInterceptor() }
    // Its only path, "/api/v1/app/auth", also appears in the UserAuthInterceptor list below.
    single { ApplicationAuthInterceptor(listOf("/api/v1/app/auth")) }
    single {
        // Receives six fixed paths, each starting with "/api/v1/", which matches the path of the
        // base URL built above.
        UserAuthInterceptor(
            listOf(
                "/api/v1/user/refresh",
                "/api/v1/app/auth",
                "/api/v1/regions",
                "/api/v1/translations",
                "/api/v1/on-boarding",
                "/api/v1/user/auth"
            )
        )
    }

    // Resolving DocApi forces ApiProvider to be built first, and the DocApi returned is then kept
    // as its own singleton.
    single<DocApi> { get<ApiProvider>().docApi }
}
