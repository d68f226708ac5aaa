/*
 * Holds an optional typed payload and a success flag, defaulting to null and false.
 */
package ru.velnevan.app.api.doc.responses

abstract class BaseResponse<T>(val data: T? = null, val success: Boolean = false)
