/*
 * Binds the unavailable step's View to MvpPresenter and adds no behaviour of its own.
 */
package ru.velnevan.app.ui.telecheckup.steps.unavailable

import ru.velnevan.app.base.mvp.MvpPresenter

class Presenter(view: View) : MvpPresenter<View>(view)
