package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.clinic.Clinic

/**
 * Ответ от GET запроса для получения данных о клинике
 */
class GetClinicResponseBody : BaseResponse<Clinic>()
