/*
 * Looks up the call screen's views in an inflated layout and stores each one in a property of the
 * given CallScreen. findViews must be given the root of the layout holding these ids, and must run
 * before the fragment reads any of those properties. It writes straight into the fragment, so the
 * delegate keeps no view state of its own.
 */
package ru.velnevan.app.ui.call

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import org.webrtc.SurfaceViewRenderer

import ru.velnevan.app.R
import ru.velnevan.app.views.LoaderDrView

/**
 * Holds the fragment whose view properties it fills in.
 */
class FindViewsDelegate(
    private val fragment: CallScreen
) {

    fun findViews(view: View) {
        fragment.apply {
            // findViewById returns null for an id that is not in this view's hierarchy.
            bEndCall = view.findViewById(R.id.bEndCall)
            bMinimize = view.findViewById(R.id.bMinimize)
            // Explicit type arguments fix the view class each lookup returns.
            vgRootContainer = view.findViewById<CardView>(R.id.vgRootContainer)

            bToggleMicrophone = view.findViewById<ImageView>(R.id.bToggleMicrophone)
            bToggleSpeaker = view.findViewById<ImageView>(R.id.bToggleSpeaker)
            bToggleVideo = view.findViewById<ImageView>(R.id.bToggleVideo)
            bSwitchCamera = view.findViewById<ImageView>(R.id.bSwitchCamera)

            vMessageExists = view.findViewById(R.id.vMessageExists)
            ivDoctorAvatar = view.findViewById<ImageView>(R.id.ivDoctorAvatar)
            tvDoctorSpecialization = view.findViewById<TextView>(R.id.tvDoctorSpecialization)
            tvDoctorName = view.findViewById<TextView>(R.id.tvDoctorName)

            // These two are WebRTC SurfaceViewRenderer views.
            svFullScreen = view.findViewById<SurfaceViewRenderer>(R.id.svFullScreen)
            vgPipScreenContainer = view.findViewById<CardView>(R.id.vgPipScreenContainer)
            vgControlPanel = view.findViewById<ViewGroup>(R.id.vgControlPanel)
            svPipScreen = view.findViewById<SurfaceViewRenderer>(R.id.svPipScreen)
            callScreen = view.findViewById<ViewGroup>(R.id.callScreen)
            vgFullScreenLoader = view.findViewById<LoaderDrView>(R.id.vgFullScreenLoader)
            rlCallView = view.findViewById<RelativeLayout>(R.id.rlCallView)
        }
    }
}
