/*
 * Has no methods, so the presenter uses only its inherited operations, such as closeScreen.
 */
package ru.velnevan.app.ui.lead_to_esia

interface View {

}
