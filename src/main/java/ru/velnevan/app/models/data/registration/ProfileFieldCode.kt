/*
 * Maps each profile field constant to the snake_case string code held in value.
 */
package ru.velnevan.app.models.data.registration

enum class ProfileFieldCode(val value: String) {

    NAME("name"),
    LAST_NAME("last_name"),
    MIDDLE_NAME("middle_name"),
    BIRTHDAY("birthday"),
    PHONE_NUMBER("phone_number"),
    GENDER("gender"),
    EMAIL("email"),
    OTHER("other")
}
