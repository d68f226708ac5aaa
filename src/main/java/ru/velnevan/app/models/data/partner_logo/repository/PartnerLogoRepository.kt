/*
 * Declares loading, reading and deletion of a partner logo and an optional double logo file.
 */
package ru.velnevan.app.models.data.partner_logo.repository

import io.reactivex.Completable
import java.io.File

interface PartnerLogoRepository {
    fun loadAndSaveLogo(): Completable
    fun getLogo(): File?
    fun getDoubleLogo(): File?
    fun deleteLogo()
    fun deleteDoubleLogo()
}
