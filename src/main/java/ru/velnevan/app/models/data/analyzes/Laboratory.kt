/*
 * Laboratory where analyses can be taken, with price, hours, network, map coordinates and nearby
 * stations.
 */
package ru.velnevan.app.models.data.analyzes

class Laboratory(
    val id: Long? = null,
    val name: String? = null,
    val price: String? = null,
    val priceFormat: String? = null,
    val currency: String? = null,
    val picture: String? = null,
    val workTime: String? = null,
    val address: String = "",
    val networkId: Int? = null,
    val networkName: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,

    val stations: List<MetroStation>? = null
)
