/*
 * Model of a doctor's profile, with nested types for certificates, education and specializations.
 * Every field is read-only except isFavorite, which is a var and can be changed on an existing
 * instance. nextSlot and education are non-null here, so each doctor must arrive with both.
 */
package ru.velnevan.app.models.data.doctors

import ru.velnevan.app.models.data.slots.AppointmentSlot

class Doctor(
		val id: Long,
		val photo: String?,
		val firstName: String,
		val middleName: String,
		val lastName: String,
		var isFavorite: Boolean,
		val certificates: List<Certificate>?,
		val education: Education,
		val description: String?,
		val nextSlot: AppointmentSlot,
		val estimation: Float,
		val doctorReviewCount: Int,
		val experience: Int,
		val ageGroupRestriction: String?,
		val specializations: List<Specialization>
) {
	class Certificate(
			val name: String,
			val image: String
	)

	class Education(
			val specializations: List<Specialization>?
	) {
		/**
		 * Inside Education, the name Specialization resolves to this nested type. It differs from
		 * the outer Doctor.Specialization by adding an optional price.
		 */
		class Specialization(
				val id: Long,
				val name: String,
				val price: String?
		)
	}

	/**
	 * The top-level specializations list uses this type, not Education.Specialization.
	 */
	class Specialization(
			val id: Long,
			val name: String
	)
}
