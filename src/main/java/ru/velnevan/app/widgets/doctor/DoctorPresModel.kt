/*
 * Holds one doctor's display-ready data as an ItemData entry. The liked and isFavorite flags can
 * change after construction, and the three click callbacks can be replaced and do nothing by
 * default.
 */
package ru.velnevan.app.widgets.doctor

import android.text.SpannableStringBuilder

import ru.velnevan.app.base.widgets.ItemData

class DoctorPresModel(val id: Long,
                      val avatar: String?,
                      val name: String,
                      val rating: Float,
                      var liked: Boolean,
                      val specialization: Specialization?,
                      val appointmentType: AppointmentType?,
                      val nearestAppointmentDate: SpannableStringBuilder?,
                      val priceText: String,
                      val experience: String,
                      var isFavorite: Boolean = false,
                      val appointmentTypes: String?) : ItemData {

    /**
     * Each callback receives this same instance, so a handler can read or flip its flags. Assign a
     * handler before clicks arrive, or those clicks are ignored.
     */
    var onDoctorClicked: (DoctorPresModel) -> Unit = {}
    var onLikeClicked: (DoctorPresModel) -> Unit = {}
    var onSelectSlotClicked: (DoctorPresModel) -> Unit = {}

    data class Specialization(val id: Long, val title: String)
    data class AppointmentType(val id: Long, val title: String)

}
