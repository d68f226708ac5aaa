/*
 * Model of a doctor's detailed profile, with nested types for education places, certificates,
 * categories, degrees and specializations. Unlike Doctor, almost every field is nullable, so
 * consumers must handle missing names, experience and lists. Only id, doctorReviewCount,
 * estimation, isFavorite and specializations are non-null. fullName is stored alongside the
 * separate name parts rather than derived from them.
 */
package ru.velnevan.app.models.data.doctors

class DoctorDetails(
        val id: Long,
        val firstName: String?,
        val middleName: String?,
        val lastName: String?,
        val fullName: String?,
        val photo: String?,
        val experience: Int?,
        val description: String?,
        val ageGroup: String?,
        val ageGroupRestriction: String?,
        val clinicalInterests: String?,
        val refresherCourse: String?,
        val additionalInfo: String?,
        val doctorReviewCount: Int,
        val estimation: Float,
        val isFavorite: Boolean,
        val education: List<EducationPlace>?,
        val diplomasCertificates: List<Certificate>?,
        val categories: List<Category>?,
        val degrees: List<Degrees>?,
        val specializations: List<Specialization>
) {
	class Specialization(
			val id: Long,
			val name: String,
			val ageGroup: String?
	)

	class Category(
			val id: Long,
			val name: String
	)

	class Degrees(
			val id: Long,
			val name: String
	)

	/**
	 * dateFrom and dateTo are plain Ints, and nothing here enforces their order.
	 */
	class EducationPlace(
			val id: Long,
			val name: String,
			val dateFrom: Int,
			val dateTo: Int,
			val type: String
	)

	class Certificate(
			val id: Long,
			val name: String,
			val file: String
	)
}
