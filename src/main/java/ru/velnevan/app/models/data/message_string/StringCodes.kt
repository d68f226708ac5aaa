/*
 * Keys for user-facing messages, resolved through MESSAGE_STRINGS.
 */
package ru.velnevan.app.models.data.message_string

enum class StringCodes {
    FAILED_LIST_CLINICS,
    NOT_LAST_LOCATION,
    ERROR_REQUEST,
    FAILED_COMPANY_INFO
}
