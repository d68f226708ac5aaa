/*
 * Marker view contract for the photo source picker; it declares no methods.
 */
package ru.velnevan.app.base.photo_picker.source_picker

interface View
