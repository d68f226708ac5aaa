/*
 * Shape Gson parses an authorization answer into: two tokens and a registration flag under data.
 */
package ru.velnevan.app.models.services.registration

data class ValidEsiaAuthResponse(val data: Data) {

    data class Data(
        val accessToken: String,
        val refreshToken: String,
        val alreadyRegister: Boolean
    )
}
