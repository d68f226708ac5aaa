/*
 * Converts a byte count into a short string in the largest binary unit it reaches (1024-based),
 * with at most two fraction digits followed by a Cyrillic unit label.
 */
package ru.velnevan.app.models.services.formatter

import java.text.DecimalFormat

class FileSizeFormatterImpl : FileSizeFormatter {

    private val kbSize = 1024
    private val mbSize = kbSize * 1024
    private val gbSize = mbSize * 1024

    override fun format(sizeInBytes: Long): String {
        val formatted: Float
        val sizeName: String

        // Thresholds are checked from largest to smallest, so 1536 bytes yields 1536 / 1024 = 1.5
        // with the label Кб, and 5 bytes stays 5 with б.
        when {
            sizeInBytes >= gbSize -> {
                formatted = sizeInBytes / gbSize.toFloat()
                sizeName = "Гб"
            }
            sizeInBytes >= mbSize -> {
                formatted = sizeInBytes / mbSize.toFloat()
                sizeName = "Мб"
            }
            sizeInBytes >= kbSize -> {
                formatted = sizeInBytes / kbSize.toFloat()
                sizeName = "Кб"
            }
            else -> {
                formatted = sizeInBytes.toFloat()
                sizeName = "б"
            }
        }

        return "${formatted.format(2)} $sizeName"
    }


    /**
     * DecimalFormat() uses the default locale, so the decimal separator and any digit grouping
     * follow the device settings.
     */
    private fun Float.format(fracDigits: Int) = DecimalFormat().apply {
        maximumFractionDigits = fracDigits
    }.format(this)
}
