/*
 * Maps each message code to an Android string resource id. Codes missing here fall back to
 * default_message in MessageStringRepositoryImpl.
 */
package ru.velnevan.app.models.data.message_string

import ru.velnevan.app.R

val MESSAGE_STRINGS = mapOf(
    StringCodes.FAILED_LIST_CLINICS to R.string.failed_to_get_the_list_of_clinics,
    StringCodes.NOT_LAST_LOCATION to R.string.could_not_determine_the_last_location,
    StringCodes.ERROR_REQUEST to R.string.error_in_request,
    StringCodes.FAILED_COMPANY_INFO to R.string.failed_to_get_company_information,
)
