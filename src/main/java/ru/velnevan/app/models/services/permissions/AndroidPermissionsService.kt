/*
 * Declares a callback-based contract for requesting runtime permissions and for checking whether
 * given permissions are already granted.
 */
package ru.velnevan.app.models.services.permissions

interface AndroidPermissionsService {
    fun requestPermissions(
        requestCode: Int,
        onPermissionsResultsCallback: (requestCode: Int, allPermissionsGranted: Boolean)-> Unit,
        permissions: List<String>)

    fun isPermissionsGranted(vararg permissions: String): Boolean
}
