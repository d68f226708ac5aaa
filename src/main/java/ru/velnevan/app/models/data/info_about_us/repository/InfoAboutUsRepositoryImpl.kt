/*
 * Loads the about-us content and its availability flag from DocApi and unwraps each response
 * envelope the same way: a successful reply with data passes through, and anything else becomes an
 * error.
 */
package ru.velnevan.app.models.data.info_about_us.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.info_about_us.AvailableInfoAboutUs
import ru.velnevan.app.models.data.info_about_us.InfoAboutUs

class InfoAboutUsRepositoryImpl(
    private val docApi: DocApi
) : InfoAboutUsRepository {

    override fun getInfoAboutUs(): Single<InfoAboutUs> {
        return docApi.getPartnerAbout()
            .flatMap {
                // An unsuccessful reply or a null data field both become a "Request failed" error
                // in the Single.
                if (it.success && it.data != null) return@flatMap Single.just(it.data)
                else return@flatMap Single.error(Throwable("Request failed"))
            }
    }

    override fun getAvailableAboutUs(): Single<AvailableInfoAboutUs> {
        return docApi.getPartnerAvailableAbout()
            .flatMap {
                // This uses the same unwrapping as getInfoAboutUs, so a missing flag gives an
                // error instead of defaulting to false.
                if (it.success && it.data != null) return@flatMap Single.just(it.data)
                else return@flatMap Single.error(Throwable("Request failed"))
            }
    }
}
