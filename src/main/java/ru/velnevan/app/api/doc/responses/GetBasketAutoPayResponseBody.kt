package ru.velnevan.app.api.doc.responses

import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * Ответ от GET запроса получения данных автоперехода на оплату
 * Возвращает данные записи, клиники и врача
 */
class GetBasketAutoPayResponseBody : BaseResponse<GetBasketAutoPayResponseBody.Data>() {
    /**
     * Данные для автоперехода на страницу платежа
     */
    data class Data(
        /**
         * Публичный идентификатор документа
         */
        val documentPublicId: String,
        
        /**
         * orderId - номер заказа
         */
        val orderId: Long,
        
        /**
         * slot - информация о записи
         */
        val slot: Slot,
        
        /**
         * clinic - информация о клинике
         */
        val clinic: Clinic?,
        
        /**
         * doctor - имя врача
         */
        val doctor: String?,
    ) {
        /**
         * Информация о слоте (записи)
         */
        data class Slot(
            /**
             * ID слота на приём
             */
            val id: Long,
            
            /**
             * Дата приёма
             */
            val slotDate: LocalDate,
            
            /**
             * Время начала приёма
             */
            val slotTimeFrom: LocalTime,
            
            /**
             * Время окончания приёма
             */
            val slotTimeTo: LocalTime,
            
            /**
             * Длительность слота
             */
            val slotLength: Int,
            
            /**
             * Цена приёма
             */
            val price: String?,
            
            /**
             * ID типа приёма
             */
            val receptionTypeId: Long,
            
            /**
             * Название типа приёма
             */
            val receptionTypeName: String,
        )
        
        /**
         * Clinic details for the auto-pay payload. Data.clinic may itself be null, so the whole
         * block can be missing. When it is present, name, latitude and longitude are non-nullable
         * while address is optional. Code reading a present clinic can use the coordinates
         * directly but must handle a missing address. Coordinates are plain Doubles with no range
         * check here.
         */
        data class Clinic(
            val name: String,
            val address: String?,
            val latitude: Double,
            val longitude: Double,
        )
    }
}
