/*
 * A base fragment that places a subclass's layout inside a shared bottom-sheet frame with a
 * dimming shadow view. onViewCreated inflates that layout into the container and sizes it, then
 * starts the sheet hidden. It posts a peek-height refresh that collapses the sheet into view, and
 * calls initView and applyTheme. Every dismissal sets the behavior to STATE_HIDDEN, and the sheet
 * callback then hides the keyboard and pops the parent back stack. isLockBackPressed and the
 * shadow's click listener decide whether back presses and outside taps can dismiss the sheet.
 */
package ru.velnevan.app.base.mvvm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.google.android.material.bottomsheet.BottomSheetBehavior

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.BackPressedHandler
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.ui.LockableBottomSheetBehavior

abstract class MvvmBottomSheetFragment<P : ViewModel> : Fragment(),
    BackPressedHandler, KoinComponent {
    protected val themeRepository: ThemeRepository by inject()
    protected val screensManager: ScreensManager by inject()

    private var vgContentContainer: FrameLayout? = null
    private var vShadow: View? = null
    private var isLockBackPressed = false

    /**
     * Resolved from the current container on each access. Touching it before onViewCreated assigns
     * vgContentContainer gives null. It is also null when the behavior isn't a LockableBottomSheetBehavior.
     */
    private val bottomSheetBehavior: LockableBottomSheetBehavior<View>?
        get() = vgContentContainer?.let {
            // BottomSheetBehavior.from throws when the container's layout params carry no
            // BottomSheetBehavior; the safe cast only filters out other BottomSheetBehavior types.
            BottomSheetBehavior.from<View>(it) as? LockableBottomSheetBehavior<View>
        }

    @get:LayoutRes
    protected abstract val contentLayoutId: Int
    protected abstract val viewModel: P
    protected open fun initView(view: View, savedInstanceState: Bundle?) {}
    protected open fun isFullScreen(): Boolean = false
    protected open fun getPeekHeightDp(): Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.f_base_bottom_sheet, container, false)

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reading the abstract property runs the subclass's getter, so any delegate behind it is
        // resolved before the views and initView use it.
        viewModel

        vgContentContainer = view.findViewById(R.id.vgContentContainer)
        vShadow = view.findViewById(R.id.vShadow)

        // attachToRoot is true, so the subclass layout becomes a child of the container.
        view.context
            .let { LayoutInflater.from(it) }
            .inflate(contentLayoutId, vgContentContainer, true)

        vgContentContainer?.apply {
            layoutParams = this.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                // WRAP_CONTENT lets refreshPeekHeight take the content's own height when no peek
                // height is given.
                height = if (!isFullScreen()) ViewGroup.LayoutParams.WRAP_CONTENT
                else ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        vShadow?.setOnClickListener { hide() }

        bottomSheetBehavior?.apply {
            // The sheet starts hidden, and refreshPeekHeight later collapses it once its height is
            // known.
            state = BottomSheetBehavior.STATE_HIDDEN

            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // slideOffset runs from -1 when hidden to 0 when collapsed, so the shadow
                    // fades with the sheet: an offset of -0.5 gives alpha 0.5. NaN counts as
                    // collapsed and gives alpha 1.
                    vShadow?.alpha = (if (slideOffset.isNaN()) 0f else slideOffset) + 1f
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            this@MvvmBottomSheetFragment.hideSoftwareKeyboard()
                            // Popping removes this fragment, so hide(), a shadow tap and a
                            // swipe-down all end here.
                            parentFragmentManager.popBackStack()
                        }
                    }
                }
            })
        }

        // The refresh is posted, so it runs after initView and applyTheme and after the layout
        // pass.
        refreshPeekHeight()
        initView(view, savedInstanceState)
        applyTheme()
    }

    override fun onBackPressed(): Boolean {
        // Always returns true, so the back press is consumed even while it is locked.
        if (!isLockBackPressed) hide()
        return true
    }

    protected open fun applyTheme() {}

    protected fun refreshPeekHeight() {
        // Posting defers the work until the container has been measured. For example, a
        // getPeekHeightDp() of 120 gives 120.dp(context) pixels, while null uses the container's
        // height, or 0 once the container is gone.
        vgContentContainer?.post {
            bottomSheetBehavior?.peekHeight = when (val peekHeightDp = getPeekHeightDp()) {
                null -> vgContentContainer?.height ?: 0
                else -> peekHeightDp.dp(context)
            }

            // Each refresh collapses the sheet, even if it was expanded.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    open fun hide() {
        // This does nothing when the behavior is missing or not hideable.
        if (bottomSheetBehavior?.isHideable == true) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    protected fun lockScroll(locked: Boolean) {
        bottomSheetBehavior?.isLocked = locked
    }

    protected fun lockScreenClose(value: Boolean) {
        // The flag is inverted: passing false blocks back presses and swaps the shadow listener
        // for a no-op, while passing true clears only the back lock.
        isLockBackPressed = !value

        // Swallow taps on the shadow so the sheet can't be dismissed from outside
        val listenerNegative = { _: View -> }
        if (!value) vShadow?.setOnClickListener(listenerNegative)
    }

    protected fun setFullScreen(enabled: Boolean) {
        // Only the height changes, and the call does nothing before onViewCreated has assigned the
        // container.
        if (vgContentContainer != null) {
            vgContentContainer?.layoutParams =
                vgContentContainer?.layoutParams?.apply {
                    this.height = if (enabled) ViewGroup.LayoutParams.MATCH_PARENT
                    else ViewGroup.LayoutParams.WRAP_CONTENT
                }
        }
    }
}
