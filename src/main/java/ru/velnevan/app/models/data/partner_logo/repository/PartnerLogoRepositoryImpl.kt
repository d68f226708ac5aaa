/*
 * Downloads partner logos through DocApi and keeps them in internal storage under fixed names, so
 * later reads and deletes can find them by name alone. loadAndSaveLogo saves each returned file
 * through FilesRepository and renames it to its fixed name. It also clears a stale double logo
 * when the response has none. The getters and deleters never call the API; they only look up those
 * fixed names, so they see whatever the last successful load left behind.
 */
package ru.velnevan.app.models.data.partner_logo.repository

import io.reactivex.Completable
import java.io.File
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.files.repository.FilesRepository

class PartnerLogoRepositoryImpl : PartnerLogoRepository, KoinComponent {

    private val docApi: DocApi = get<ApiProvider>().docApi
    private val filesRepository: FilesRepository by inject()

    override fun loadAndSaveLogo(): Completable =
        docApi.getPartnersLogo()
            .flatMapCompletable { response ->
                val data = response.data
                // A response counts only when success is set and data is non-null; otherwise the
                // Completable fails with a plain Throwable and no file is touched.
                if (response.success && data != null) {
                    val logoFile = filesRepository.saveFileInInternalStorage(data.logo)
                    logoFile.renameTo(File(logoFile.parentFile, LOGO_FILE_NAME))

                    if (data.doubleLogo != null) {
                        val doubleLogoFile = filesRepository.saveFileInInternalStorage(data.doubleLogo)
                        doubleLogoFile.renameTo(File(doubleLogoFile.parentFile, DOUBLE_LOGO_FILE_NAME))
                    } else {
                        // Removing the earlier double logo keeps getDoubleLogo from returning a
                        // file saved by a previous load once the partner no longer has one.
                        filesRepository.getFileFromInternalStorage(DOUBLE_LOGO_FILE_NAME)?.delete()
                    }

                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }

    override fun getLogo(): File? = filesRepository.getFileFromInternalStorage(LOGO_FILE_NAME)

    override fun getDoubleLogo(): File? = filesRepository.getFileFromInternalStorage(DOUBLE_LOGO_FILE_NAME)

    override fun deleteLogo(): Unit = filesRepository.deleteFileInInternalStorage(LOGO_FILE_NAME)

    override fun deleteDoubleLogo(): Unit = filesRepository.deleteFileInInternalStorage(DOUBLE_LOGO_FILE_NAME)

    /**
     * Fixed names shared by the save step and every getter and deleter; changing one orphans files
     * already stored under the old name.
     */
    companion object {
        private const val LOGO_FILE_NAME = "partner_logo_system.tmp"
        private const val DOUBLE_LOGO_FILE_NAME = "partner_double_logo_system.tmp"
    }
}
