/*
 * Runs the PIN entry screen. initView binds the views, paints the digit keys and avatar with theme
 * colours, and sends each tap to the view model as a digit index, a delete, a fingerprint or a
 * forgot-password action. It then observes view model streams: Content state fills the avatar and
 * greeting, the dot list drives the dots adapter, a flag shows or hides the fingerprint button,
 * and a NextStep event hides the PIN wall. Back press finishes the host activity instead of
 * leaving the screen.
 */
package ru.velnevan.app.ui.pin.enter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.BackPressedHandler
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenHorizontalListDecoration
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.tuneHorizontal

class EnterPinCodeScreen :
        MvvmScreen<ViewModel>(R.layout.s_enter_pin_code),
        BackPressedHandler {

    private val themeRepository: ThemeRepository by inject()

    override val viewModel: ViewModel by viewModel()

    private var rvDots: RecyclerView? = null
    private var bKey0: TextView? = null
    private var bKey1: TextView? = null
    private var bKey2: TextView? = null
    private var bKey3: TextView? = null
    private var bKey4: TextView? = null
    private var bKey5: TextView? = null
    private var bKey6: TextView? = null
    private var bKey7: TextView? = null
    private var bKey8: TextView? = null
    private var bKey9: TextView? = null
    private var bFingerprint: ImageView? = null
    private var bDelete: TextView? = null
    private var vgAvatarWrapper: ViewGroup? = null
    private var ivAvatarPlaceholder: ImageView? = null
    private var ivAvatar: ImageView? = null
    private var tvHelloText: TextView? = null
    private var bForgotPassword: TextView? = null
    /**
     * Lazy, so the list reads the key fields on first access. That first access is in initView
     * after findViewById, so it must never be read earlier or it would keep nulls. The list
     * position equals the digit on the key.
     */
    private val mNumPads by lazy {
        listOf(bKey0, bKey1, bKey2, bKey3, bKey4, bKey5, bKey6, bKey7, bKey8, bKey9)
    }

    private val dotsRecyclerViewAdapter = DotsRecyclerViewAdapter()

    override fun initView(view: View) {
        rvDots = view.findViewById(R.id.rvDots)
        bKey0 = view.findViewById(R.id.bKey0)
        bKey1 = view.findViewById(R.id.bKey1)
        bKey2 = view.findViewById(R.id.bKey2)
        bKey3 = view.findViewById(R.id.bKey3)
        bKey4 = view.findViewById(R.id.bKey4)
        bKey5 = view.findViewById(R.id.bKey5)
        bKey6 = view.findViewById(R.id.bKey6)
        bKey7 = view.findViewById(R.id.bKey7)
        bKey8 = view.findViewById(R.id.bKey8)
        bKey9 = view.findViewById(R.id.bKey9)
        bFingerprint = view.findViewById(R.id.bFingerprint)
        bDelete = view.findViewById(R.id.bDelete)
        bForgotPassword = view.findViewById(R.id.bForgotPassword)
        vgAvatarWrapper = view.findViewById(R.id.vgAvatarWrapper)
        ivAvatarPlaceholder = view.findViewById(R.id.ivAvatarPlaceholder)
        ivAvatar = view.findViewById(R.id.ivAvatar)
        tvHelloText = view.findViewById(R.id.tvHelloText)

        // Digit keys get an oval background only when the theme defines COAL2; otherwise the
        // layout's own background stays.
        themeRepository.findColor(ColorCodes.COAL2)?.let { color ->
            mNumPads.filterNotNull().forEach { deleteButton ->
                deleteButton.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(color)
                }
            }
        }
        vgAvatarWrapper?.apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // Falls back to the bundled lead_1 resource colour when the theme has no LEAD1
                // entry.
                setColor(themeRepository.findColor(ColorCodes.LEAD1) ?: requireContext().getColorCompat(R.color.lead_1))
            }
        }
        ivAvatarPlaceholder?.apply {
            setTintColor(themeRepository.findColor(ColorCodes.LEAD2) ?: requireContext().getColorCompat(R.color.lead_2))
        }
        rvDots?.apply {
            tuneHorizontal(dotsRecyclerViewAdapter)
            // Puts 24dp between neighbouring dots in the horizontal list.
            addItemDecoration(MarginBetweenHorizontalListDecoration(24.dp(context)))
        }

        // The index doubles as the digit, so tapping bKey7 sends onNumberInput(7).
        mNumPads.forEachIndexed { index: Int, view: TextView? ->
            view?.setOnClickListener {
                viewModel.onNumberInput(index)
            }
        }
        bFingerprint?.setOnClickListener {
            viewModel.onFingerprintClicked()
        }
        bDelete?.setOnClickListener {
            viewModel.onDeleteClicked()
        }
        bForgotPassword?.setOnClickListener {
            viewModel.forgotPassword()
        }


        viewModel.apply {
            // Loading needs no UI change here; only Content updates the views.
            observe(screenState) { screenState: ScreenState ->
                when (screenState) {
                    is ScreenState.Loading -> {
                    }
                    is ScreenState.Content -> {
                        refreshContent(screenState.item)
                    }
                }
            }

            observe(screenEvent) { screenEvent: ScreenEvent ->
                when (screenEvent) {
                    is ScreenEvent.NextStep -> {
                        showMainScreen()
                    }
                }
            }

            // Each Boolean in the emitted list becomes one dot item in the adapter, so the list
            // length sets how many dots are shown.
            observe(refreshDots, this@EnterPinCodeScreen::refreshDots)
            observe(setFingerprintButtonVisibility, this@EnterPinCodeScreen::setFingerprintButtonVisibility)
        }
    }

    private fun refreshDots(dots: List<Boolean>) {
        dotsRecyclerViewAdapter.setData(dots)
    }

    private fun refreshContent(data: ProfilePresModel) {
        ivAvatar?.apply {
            // Clears the old image first, so a profile without an avatar does not keep showing the
            // previous one.
            setImageDrawable(null)
            // Glide loads the avatar at 72dp, crops it to a circle and cross-fades it in.
            data.avatar?.let { avatar ->
                GlideApp.with(context)
                        .load(avatar)
                        .override(72.dp(context))
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(this)
            }
        }
        tvHelloText?.text = data.helloText
    }

    private fun setFingerprintButtonVisibility(isVisible: Boolean) {
        // The button is hidden whenever isVisible is false.
        bFingerprint?.invisibleIf(isVisible.not())
    }

    override fun onBackPressed(): Boolean {
        // Finishes the whole activity rather than popping this screen, so back cannot get past the
        // PIN wall.
        activity?.finish()
        return true
    }

    private fun showMainScreen() {
        // Reached only through the NextStep event, after the view model accepts the input.
        screensManager.hidePinCodeWall()
    }
}
