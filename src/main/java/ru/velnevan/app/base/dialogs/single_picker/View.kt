/*
 * Marker type the presenter is parameterised with; it declares no members.
 */
package ru.velnevan.app.base.dialogs.single_picker

interface View
