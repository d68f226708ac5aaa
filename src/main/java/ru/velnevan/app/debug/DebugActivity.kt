/*
 * Hooks the reject and accept call views in its layout to short toasts naming each action.
 */
package ru.velnevan.app.debug

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ru.velnevan.app.R
import ru.velnevan.app.views.call.AcceptCallDrView
import ru.velnevan.app.views.call.RejectCallDrView

class DebugActivity : AppCompatActivity(R.layout.a_debug) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The constructor's layout is inflated in super.onCreate, so these lookups must follow
        // that call.
        findViewById<RejectCallDrView>(R.id.reject).onReject = {
            Toast.makeText(this,"Reject", Toast.LENGTH_SHORT).show()
        }
        findViewById<AcceptCallDrView>(R.id.accept).onAccepted = {
            Toast.makeText(this,"Accept", Toast.LENGTH_SHORT).show()
        }
    }
}
