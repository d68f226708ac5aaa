/*
 * Declares a Koin module that binds the app's screen and dialog managers, photo and file pickers,
 * JSON serializer and notification services to their interface types, so other code can resolve
 * them with get(). Most bindings are single, so one instance is built lazily and shared per Koin
 * container. Composer and NotificationManagerCompat are factories, so each request builds a new
 * instance. PhotoPickerImpl needs AndroidPermissionsService and FilesRepository, which are not
 * declared here, so another loaded module has to provide them or resolving PhotoPicker fails at
 * runtime.
 */
package ru.velnevan.app

import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.joda.time.LocalDateTime
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import ru.velnevan.app.android.channels.AndroidNotificationChannelsManager
import ru.velnevan.app.android.channels.AndroidNotificationChannelsManagerImpl
import ru.velnevan.app.api.doc.data_adapters.ChatMessageStatusGsonTypeAdapter
import ru.velnevan.app.api.doc.data_adapters.JodaLocalDateTimeGsonTypeAdapter
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.DialogsManagerImpl
import ru.velnevan.app.base.files.FilePicker
import ru.velnevan.app.base.files.FilePickerImpl
import ru.velnevan.app.base.photo_picker.PhotoPicker
import ru.velnevan.app.base.photo_picker.PhotoPickerImpl
import ru.velnevan.app.base.photo_picker.camera.CameraPhotoPicker
import ru.velnevan.app.base.photo_picker.camera.CameraPhotoPickerImpl
import ru.velnevan.app.base.photo_picker.gallery.GalleryPhotoPicker
import ru.velnevan.app.base.photo_picker.gallery.GalleryPhotoPickerImpl
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.base.screens_manager.ScreensManagerImpl
import ru.velnevan.app.models.data.chat.ChatMessage
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.SchedulerComposerFactory
import ru.velnevan.app.utils.getNotificationsManager

val appModule = module {
    factory<Composer> { SchedulerComposerFactory.android() }
    single<ScreensManager> { ScreensManagerImpl() }
    single<DialogsManager> { DialogsManagerImpl() }
    single<PhotoPicker> {
        PhotoPickerImpl(
            get<AndroidPermissionsService>(),
            get<FilesRepository>()
        )
    }
    single<GalleryPhotoPicker> {
        GalleryPhotoPickerImpl()
    }
    single<CameraPhotoPicker> {
        CameraPhotoPickerImpl()
    }
    single<FilePicker> {
        FilePickerImpl()
    }
    // One shared Gson for the app. Both adapters are wrapped in nullSafe(), so a JSON null becomes
    // a Kotlin null and a null field is written as JSON null without reaching the adapter.
    single<Gson> {
        GsonBuilder()
            .registerTypeAdapter(
                LocalDateTime::class.java,
                JodaLocalDateTimeGsonTypeAdapter(
                    "dd.MM.yyyy HH:mm:ss",
                    listOf(
                        "dd.MM.yyyy HH:mm:ss",
                        "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
                        "yyyy-MM-dd HH:mm:ss"
                    )
                ).nullSafe()
            )
            .registerTypeAdapter(
                ChatMessage.Status::class.java,
                ChatMessageStatusGsonTypeAdapter()
                    .nullSafe()
            )
            .create()
    }
    single<AndroidNotificationChannelsManager> { AndroidNotificationChannelsManagerImpl() }
    // androidContext() throws unless the Android context was given when Koin was started.
    factory <NotificationManagerCompat> { getNotificationsManager(androidContext()) }
}
