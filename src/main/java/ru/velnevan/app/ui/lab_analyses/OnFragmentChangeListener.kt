package ru.velnevan.app.ui.lab_analyses

/**
 * A page of the laboratories pager that wants to know when it becomes the selected page.
 */
interface OnFragmentChangeListener {
    fun onFragmentChanged()
}
