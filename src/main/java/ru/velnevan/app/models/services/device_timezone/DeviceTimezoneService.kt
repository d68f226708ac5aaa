/*
 * Declares the single entry point for checking the device timezone.
 */
package ru.velnevan.app.models.services.device_timezone

interface DeviceTimezoneService {
    fun checkTimezone()
}
