/*
 * Contract for fetching an update-check result as a single RxJava emission.
 */
package ru.velnevan.app.models.data.update_check

import io.reactivex.Single

interface UpdateCheckRepository {
    fun getCheckUpdate(): Single<UpdateCheck>
}
