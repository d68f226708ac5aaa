/*
 * Holds whether the advertising newsletter agreement is enabled.
 */
package ru.velnevan.app.models.data.newsletter

class Newsletter(val isEnable: Boolean)
