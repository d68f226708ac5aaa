/*
 * Binds the medcard screen's views. findViewsByIds looks up each view by id in the given root and
 * stores it in the matching field of MedcardScreen, which then reads those fields.
 */
package ru.velnevan.app.ui.main.medcard

import android.view.View
import ru.velnevan.app.R

class FindViewsDelegate(private val fragment: MedcardScreen) {
    /**
     * Call this with the inflated layout root before the fragment reads any of these fields. An id
     * missing from that layout makes findViewById return null.
     */
    fun findViewsByIds(view: View) {
        fragment.bBack = view.findViewById(R.id.bBack)
        fragment.bEdit = view.findViewById(R.id.bEdit)
        fragment.ivAvatar = view.findViewById(R.id.ivAvatar)
        fragment.ivAddPhotoBackground = view.findViewById(R.id.ivAddPhotoBackground)
        fragment.ivAvatarPlaceholder = view.findViewById(R.id.ivAvatarPlaceholder)
        fragment.tvName = view.findViewById(R.id.tvName)
        fragment.tvRelationship = view.findViewById(R.id.tvRelationship)
        fragment.tvBirthday = view.findViewById(R.id.tvBirthday)
        fragment.rvConsultations = view.findViewById(R.id.rvConsultations)
        fragment.vgContent = view.findViewById(R.id.vgContent)
        fragment.vgMedcardInfoContainer = view.findViewById(R.id.vgMedcardInfoContainer)
        fragment.vgAvatarWrapper = view.findViewById(R.id.vgAvatarWrapper)
        fragment.pbLoadMedcard = view.findViewById(R.id.pbLoadMedcard)
        fragment.vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)
        fragment.vLockConsultations = view.findViewById(R.id.vLockConsultations)
    }
}
