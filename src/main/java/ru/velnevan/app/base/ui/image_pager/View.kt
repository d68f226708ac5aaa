/*
 * Receives the page title text that the presenter computes.
 */
package ru.velnevan.app.base.ui.image_pager

interface View {

    fun resetTitle(title: String)

}
