package ru.velnevan.app.models.data.creation_appeal

import java.io.Serializable

/**
 * Класс данных для того, чтобы создать заявку с помощью ассистента рекомендаций
 */
data class ConfirmHandling(
    val specializationId: Long,
    val clinicId: String,
    val doctor: String,
    val date: String,
    val timeTo: String,
    val timeFrom: String
) : Serializable
