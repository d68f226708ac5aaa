/*
 * Holds the request summary returned by the confirmation call, split into sender, target, clinic
 * and payment parts. Every part and every field may be null, so readers must handle missing
 * values.
 */
package ru.velnevan.app.models.data.creation_appeal

/**
 * Класс данных для того, чтобы представить заявку с помощью ассистента рекомендаций
 * Получен из postAssistantConfirmationRequestDoctor
 */
class OrderInfoAppeal(
    val from: From?,
    val to: To?,
    val clinic: Clinic?,
    val payInfo: PayInfo?
) {
    class From(
        val userId: Long?,
        val photo: String?,
        val name: String?,
        val relationShip: String?
    )

    class To(
        val additionalInfo: String?,
        val doctor: String?,
        val specialization: String?
    )

    class PayInfo(
        val priceFormat: String?,
        val receptionType: String?
    )

    class Clinic(
        val name: String?,
        val address: String?,
        val icon: String?
    )
}
