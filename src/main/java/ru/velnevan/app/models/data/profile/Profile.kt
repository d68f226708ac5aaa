/*
 * Holds a user's profile with all fields nullable and defaulting to null; only avatar, email and
 * phone can be changed after construction.
 */
package ru.velnevan.app.models.data.profile

class Profile(
  val id : Long? = null,
  var avatar: String? = null,
  val name: String? = null,
  var email: String? = null,
  val secondName: String? = null,
  val middleName: String? = null,
  var phone: String? = null,
)
