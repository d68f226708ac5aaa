/*
 * Declares an empty class that has no fields, methods or constructor parameters.
 */
package ru.velnevan.app.api.doc.responses

class `GetBasketAutoPayResponseBody$Data$Clinic$$ExternalSyntheticBackport0` {
}
