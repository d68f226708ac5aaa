/*
 * Full record of one analysis, with description texts and laboratories; unlike the summary,
 * biomaterial here is a string, not a flag.
 */
package ru.velnevan.app.models.data.analyzes

class AnalysisDetails(
    val id: Long? = null,
    val name: String? = null,
    val description: Description? = null,
    val biomaterial: String? = null,
    val timeToDone: String? = null,
    val priceFormat: String? = null,
    val laboratories: List<Laboratory>? = null
)
