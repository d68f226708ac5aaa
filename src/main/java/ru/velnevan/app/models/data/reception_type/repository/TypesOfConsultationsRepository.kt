/*
 * Declares one asynchronous load of the reception type list as an RxJava Single.
 */
package ru.velnevan.app.models.data.reception_type.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.reception_type.ReceptionType

interface TypesOfConsultationsRepository {

    fun loadTypesOfConsultations(): Single<List<ReceptionType>>
}
