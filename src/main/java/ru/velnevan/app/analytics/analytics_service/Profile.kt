/*
 * Plain holder for a user's profile data; every field is nullable and defaults to null, so callers
 * set any subset by name.
 */
package ru.velnevan.app.analytics.analytics_service

import org.joda.time.LocalDate

class Profile(
    val id: String? = null,
    val name: String? = null,
    val secondName: String? = null,
    val middleName: String? = null,
    val fullName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val birthday: LocalDate? = null,
    val age: Int? = null,
    val gender: Long? = null,
)
