/*
 * Base fragment that inflates the subclass layout and relays lifecycle events to its presenter.
 * onCreate runs after initView and applyTheme, then onStart and onResume follow. onDestroy runs
 * with the view unless destroyPresenterOnDestroyView is false.
 */
package ru.velnevan.app.base.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import org.koin.android.ext.android.inject
import ru.velnevan.app.models.data.theme.repository.ThemeRepository

abstract class MvpFragment<P : MvpPresenter<*>> : Fragment() {

    protected abstract val presenter: P

    protected val themeRepository: ThemeRepository by inject()

    @get:LayoutRes
    protected abstract val layout: Int
    /**
     * Set to false to keep the presenter across view destruction, so its onCreate runs again when
     * a new view is created.
     */
    var destroyPresenterOnDestroyView = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener returns true for every touch, so touches on the root never pass to views
        // behind it.
        if (touchable()) view.setOnTouchListener { _, _ -> true }

        initView(view, savedInstanceState)
        applyTheme()
        presenter.onCreate()
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (destroyPresenterOnDestroyView) {
            presenter.onDestroy()
        }
    }

    protected open fun initView(view: View, savedInstanceState: Bundle?) {}

    protected open fun applyTheme() {}

    protected open fun touchable(): Boolean = true

}
