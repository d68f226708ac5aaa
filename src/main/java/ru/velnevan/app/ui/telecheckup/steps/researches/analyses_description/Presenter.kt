/*
 * Presenter for the description screen; adds nothing beyond MvpPresenter, which supplies
 * closeScreen.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.analyses_description

import ru.velnevan.app.base.mvp.MvpPresenter

class Presenter(view: View) : MvpPresenter<View>(view)
