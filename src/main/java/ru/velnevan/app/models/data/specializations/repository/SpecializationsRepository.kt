package ru.velnevan.app.models.data.specializations.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.specializations.DutySpecialization
import ru.velnevan.app.models.data.specializations.Specialization
import ru.velnevan.app.models.data.specializations.SpecializationDetails

interface SpecializationsRepository {

    /**
     * Осуществляет загрузку специализаций с сервера
     */
    fun loadSpecializationsFromServer(receptionTypeId: Long? = null): Single<List<Specialization>>

    /**
     * Осуществляет загрузку расширенной информации о специализации
     */
    fun loadSpecializationDetails(id: Long): Single<SpecializationDetails>

    /**
     * Осуществляет загрузку дежурных специализаций
     */
    fun loadDutySpecializationsFromServer(): Single<List<DutySpecialization>>
}
