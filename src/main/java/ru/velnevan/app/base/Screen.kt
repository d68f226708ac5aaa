/*
 * Base fragment that inflates the given layout, lazily resolves a ScreensManager from its Koin
 * scope, and routes onViewCreated into an overridable initView hook.
 */
package ru.velnevan.app.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import org.koin.android.ext.android.getKoinScope
import ru.velnevan.app.base.screens_manager.ScreensManager

abstract class Screen(layoutId: Int) : Fragment(layoutId) {

    val screensManager: ScreensManager by lazy {
        getKoinScope().get<ScreensManager>(ScreensManager::class)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view)
    }

    /**
     * Empty by default, so subclasses override it only when they need view setup.
     */
    protected open fun initView(view: View) { }
}
