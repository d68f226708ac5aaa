/*
 * Base fragment that shows a presenter's content inside a shared bottom-sheet frame with a
 * tappable shadow behind it. onViewCreated inflates the subclass layout into the sheet container,
 * starts the sheet hidden, and wires the shadow and the sheet callback. It then posts the peek
 * height and collapse, and calls initView, applyTheme and presenter.onCreate in that order. Hiding
 * the sheet, whether by a shadow tap, a back press or hide(), makes the callback drop the keyboard
 * and pop the parent back stack. Two flags set by lockScreenClose gate back presses and hiding.
 */
package ru.velnevan.app.base.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.BackPressedHandler
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.ui.LockableBottomSheetBehavior

abstract class MvpBottomSheetFragment<P : MvpPresenter<*>> : Fragment(), BackPressedHandler, KoinComponent {

    protected abstract val presenter: P

    protected val themeRepository: ThemeRepository by inject()

    @get:LayoutRes
    protected abstract val contentLayoutId: Int

    /**
     * When null, the peek height falls back to the container's measured height.
     */
    protected open val peekHeightDp: Int? = null

    private var vgContentContainer: FrameLayout? = null
    private var vShadow: View? = null
    /**
     * While true, onBackPressed still consumes the event but leaves the sheet open.
     */
    private var isLockBackPressed = false
    /**
     * While true, hide() does nothing at all, not only for shadow taps.
     */
    private var isLockShadowClick = false

    /**
     * Read from the current container on each access, so it is null until onViewCreated assigns
     * vgContentContainer. If the container's behavior is not a
     * LockableBottomSheetBehavior, the cast yields null and every sheet call below does nothing.
     */
    private val bottomSheetBehavior: LockableBottomSheetBehavior<View>?
        get() = vgContentContainer
            ?.let { BottomSheetBehavior.from(it) }
            ?.let { it as? LockableBottomSheetBehavior<View>? }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.f_base_bottom_sheet, container, false)
    }

    /**
     * Final, so subclasses hook in through initView, which runs only after the content is inflated
     * and the sheet is set up.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vgContentContainer = view.findViewById(R.id.vgContentContainer)
        vShadow = view.findViewById(R.id.vShadow)

        // attachToRoot is true, so the subclass content becomes a direct child of the sheet
        // container.
        LayoutInflater.from(view.context).inflate(contentLayoutId, vgContentContainer, true)

        vgContentContainer?.let {
            with(it.layoutParams) {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = if (isFullScreen()) ViewGroup.LayoutParams.MATCH_PARENT
                else ViewGroup.LayoutParams.WRAP_CONTENT
                vgContentContainer?.layoutParams = this
            }
        }
        vShadow?.setOnClickListener {
            hide()
        }

        bottomSheetBehavior?.apply {
            state = BottomSheetBehavior.STATE_HIDDEN
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The shadow fades with the sheet position: an offset of -1 gives alpha 0,
                    // -0.5 gives 0.5 and 0 gives 1. A NaN offset counts as 0, which gives full
                    // opacity.
                    vShadow?.alpha = 1f + if (slideOffset.isNaN()) 0f else slideOffset
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Reaching the hidden state closes the sheet, and popping the parent back
                    // stack is how it leaves the screen.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        hideSoftwareKeyboard()
                        parentFragmentManager.popBackStack()
                    }
                }
            })
        }

        refreshPeekHeight()
        initView(view, savedInstanceState)
        applyTheme()
        presenter.onCreate()
    }

    override fun onDestroyView() {
        presenter.onDestroy()
        super.onDestroyView()
    }

    /**
     * Always returns true, so back presses are consumed even while locked. Clearing
     * isLockShadowClick lets hide() run.
     */
    override fun onBackPressed(): Boolean {
        if (!isLockBackPressed) {
            isLockShadowClick = false
            hide()
        }
        return true
    }

    protected open fun initView(view: View, savedInstanceState: Bundle?) {}

    protected open fun applyTheme() {}

    protected open fun isFullScreen() = false

    protected fun refreshPeekHeight() {
        // Posted so the container has been laid out and its height is known. A peekHeightDp of 200
        // uses 200 dp converted by dp(context). A null value uses the container height, and a
        // missing container gives 0. Collapsing afterwards shows the sheet at that peek.
        vgContentContainer?.post {
            bottomSheetBehavior?.peekHeight =
                peekHeightDp?.dp(context) ?: vgContentContainer?.height ?: 0
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    open fun hide() {
        if (!isLockShadowClick) {
            // A sheet that is not hideable stays where it is.
            if (bottomSheetBehavior?.isHideable == true) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    protected fun lockScroll(isLock: Boolean) {
        // A locked behavior presumably blocks dragging; its isLocked handling is not part of this
        // file.
        bottomSheetBehavior?.isLocked = isLock
    }

    /**
     * A false argument replaces the shadow listener with a no-op. A later true call
     * restores it.
     */
    fun lockScreenClose(isEnabled: Boolean) {
        isLockBackPressed = !isEnabled
        isLockShadowClick = !isEnabled

        if (!isEnabled) {
            vShadow?.apply {
                setOnClickListener {
                    /* nothing */

                }
            }
        } else {
            vShadow?.setOnClickListener {
                hide()
            }
        }
    }

    /**
     * Reassigning layoutParams makes the view lay out again with the new height, and the width
     * stays as onViewCreated set it.
     */
    protected fun setFullScreen(isFullScreen: Boolean) {
        vgContentContainer?.apply {
            layoutParams = layoutParams?.apply {
                height = if (isFullScreen) ViewGroup.LayoutParams.MATCH_PARENT
                else ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

}
