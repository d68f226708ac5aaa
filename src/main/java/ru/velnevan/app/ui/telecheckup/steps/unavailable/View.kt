/*
 * Empty contract the fragment implements so it can be passed to Presenter.
 */
package ru.velnevan.app.ui.telecheckup.steps.unavailable

interface View
