package ru.velnevan.app.models.services.permissions

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class AndroidPermissionsServiceImpl : AndroidPermissionsService {

    /**
     * Weak, so the service does not keep a destroyed activity alive. init must run before any
     * other method, or the lateinit access throws.
     */
    private lateinit var mActivityWeakRef: WeakReference<AppCompatActivity>

    /**
     * Requests waiting for the system dialog's answer, by request code.
     */
    private val pendingRequests =
        mutableMapOf<Int, Pair<List<String>, (requestCode: Int, allPermissionsGranted: Boolean) -> Unit>>()

    fun init(activity: AppCompatActivity) {
        mActivityWeakRef = WeakReference(activity)
    }

    /**
     * Called from the activity's onRequestPermissionsResult; answers the request stored under
     * this code with the current grant state of its permissions.
     */
    fun onPermissionsResult(requestCode: Int) {
        val (permissions, callback) = pendingRequests.remove(requestCode) ?: return
        callback(requestCode, isPermissionsGranted(*permissions.toTypedArray()))
    }

    override fun requestPermissions(
        requestCode: Int,
        onPermissionsResultsCallback: (requestCode: Int, allPermissionsGranted: Boolean) -> Unit,
        permissions: List<String>
    ) {
        // Already granted: answer at once, without showing the system dialog.
        if (isPermissionsGranted(*permissions.toTypedArray())) {
            onPermissionsResultsCallback(requestCode, true)
            return
        }

        val activity = mActivityWeakRef.get() ?: return
        pendingRequests[requestCode] = permissions to onPermissionsResultsCallback
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }

    override fun isPermissionsGranted(vararg permissions: String): Boolean {
        val activity = mActivityWeakRef.get() ?: return false
        return permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
