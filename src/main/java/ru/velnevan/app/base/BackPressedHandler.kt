/*
 * Single-method contract for reacting to a back press with a Boolean result.
 */
package ru.velnevan.app.base

interface BackPressedHandler {
    fun onBackPressed(): Boolean
}
