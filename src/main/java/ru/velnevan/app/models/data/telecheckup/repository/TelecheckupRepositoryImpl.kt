/*
 * Implements the telecheckup repository on top of DocApi: each method calls one API endpoint and
 * unwraps its response envelope. A response is accepted only when its success flag is true and its
 * data is non-null. The data then becomes the Single's value; otherwise the Single fails with a
 * Throwable whose message is "Request failed". Errors emitted by the API Single itself skip the
 * flatMap and reach the subscriber unchanged.
 */
package ru.velnevan.app.models.data.telecheckup.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.telecheckup.Telechackup
import ru.velnevan.app.models.data.telecheckup.TelecheckupMedcardsInfo
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep

class TelecheckupRepositoryImpl(
    private val docApi: DocApi
) : TelecheckupRepository {

    override fun loadTelecheckupStepsFromServer(telecheckupId: Long): Single<List<TelecheckupStep>> {
        return docApi.getTelecheckupIdSteps(telecheckupId)
            .flatMap { response ->
                if (response.success && response.data != null)
                    Single.just(response.data)
                else
                    Single.error(Throwable("Request failed"))
            }
    }

    override fun loadTelechackups(): Single<List<Telechackup>> {
        return docApi.getTelecheckups()
            .flatMap { response ->
                if (response.success && response.data != null)
                    Single.just(response.data)
                else
                    Single.error(Throwable("Request failed"))
            }
    }

    override fun loadCompletedTelechackups(): Single<List<Telechackup>> {
        return docApi.getTelecheckupsCompleted()
            .flatMap { response ->
                if (response.success && response.data != null)
                    Single.just(response.data)
                else
                    Single.error(Throwable("Request failed"))
            }
    }

    override fun loadMedcardsForTelecheckup(telecheckupId: Long): Single<TelecheckupMedcardsInfo> {
        // The medcards come from the getShopProductsIdEmc endpoint, which is called with the
        // telecheckup id.
        return docApi.getShopProductsIdEmc(telecheckupId)
            .flatMap { response ->
                if (response.success && response.data != null)
                    Single.just(response.data)
                else
                    Single.error(Throwable("Request failed"))
            }
    }
}
