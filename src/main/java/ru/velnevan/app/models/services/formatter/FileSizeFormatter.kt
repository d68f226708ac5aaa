/*
 * Contract for turning a byte count into display text.
 */
package ru.velnevan.app.models.services.formatter

interface FileSizeFormatter {
    fun format(sizeInBytes: Long): String
}
