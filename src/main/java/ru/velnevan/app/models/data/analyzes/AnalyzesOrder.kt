/*
 * One placed analyses order, linking the laboratory, research list, files, price, an Emc record
 * and payment data; every field defaults to null.
 */
package ru.velnevan.app.models.data.analyzes

import ru.velnevan.app.models.data.files.FileMetadata

class AnalyzesOrder(
    val orderId: Int? = null,
    val externalId: Any? = null,
    val laboratory: Laboratory? =  null,
    val guaranteeLetter: FileMetadata? =  null,
    val researches: List<Researches>? =  null,
    val analysisPrepareInfo: String? =  null,
    val analysesFiles: List<FileMetadata>? =  null,
    val description: String? =  null,
    val price: Int? =  null,
    val priceFormat: String? =  null,
    val notice: String? =  null,
    val emc: Emc? =  null,
    val pay: Pay? =  null
)
