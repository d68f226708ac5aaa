/*
 * Presenter for the photo source popup; it adds no members to its base MVP presenter.
 */
package ru.velnevan.app.base.photo_picker.source_picker

import ru.velnevan.app.base.mvp.MvpPresenter

class Presenter(view: View) : MvpPresenter<View>(view)
