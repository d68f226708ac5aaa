package ru.velnevan.app.base.mvp

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import org.koin.android.ext.android.inject
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.theme.repository.ThemeRepository

/**
 * A screen without a presenter or view model: the layout is inflated from layoutId, then initView
 * and applyTheme run, in the order MvpFragment uses.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    protected val screensManager: ScreensManager by inject()

    protected val themeRepository: ThemeRepository by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view, savedInstanceState)
        applyTheme()
    }

    protected open fun initView(view: View, savedInstanceState: Bundle?) {}

    protected open fun applyTheme() {}
}
