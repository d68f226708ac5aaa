/*
 * Holds the data shown after an order is created. Coordinates are null when no clinic is present.
 */
package ru.velnevan.app.models.services.basket

class CreateOrderResults(
    val documentId: String,
    val orderId: Long,
    val bookingInfo: String,
    val doctorName: String,
    val clinicName: String,
    val latitude: Double?,
    val longitude: Double?
)
