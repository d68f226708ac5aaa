/*
 * Gson model for one expert doctor as shown in a list.
 */
package ru.velnevan.app.models.data.doctors_experts

class DoctorExpert(
    val id: Long,
    val photo: String?,
    val firstName: String,
    val middleName: String,
    val lastName: String,
    val specializations: List<Specialization>?,
    val experience: Int,
    val estimation: Float,
    val priceExpert: String?
) {
    /**
     * Both fields are mutable and nullable, so readers must handle a missing id or name.
     */
    class Specialization {
        var id: Long? = null
        var name: String? = null
    }
}
