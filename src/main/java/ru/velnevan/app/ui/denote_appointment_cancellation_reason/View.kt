/*
 * Marker view contract with no members.
 */
package ru.velnevan.app.ui.denote_appointment_cancellation_reason

interface View
