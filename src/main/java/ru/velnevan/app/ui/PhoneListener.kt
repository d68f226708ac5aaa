/*
 * An empty internal class with no members, constructor arguments or behavior.
 */
package ru.velnevan.app.ui

internal class PhoneListener
