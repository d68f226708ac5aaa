/*
 * Bottom-sheet popup that shows the assembled medcard for a final check and forwards close and
 * create taps to its Presenter. initView binds the views, and the presenter then pushes the
 * summary through refreshCreateMedcardData and swaps the create button for a loader while the
 * medcard is being created. Theme colors come from themeRepository, with color resources used when
 * the theme has none.
 */
package ru.velnevan.app.ui.create_medcard.confirm

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.views.LoaderDrView

class ConfirmCreateMedcardPopup : MvpBottomSheetFragment<Presenter>(), View {

    /**
     * Lazy, so the presenter is built on first use with this fragment as its view.
     */
    override val presenter: Presenter by lazy { Presenter(this) }
    override val contentLayoutId: Int = R.layout.p_confirm_create_medcard

    /**
     * Nullable because the views exist only after initView; every use goes through a safe call.
     */
    private var bClose: ImageView? = null
    private var bCreateMedcard: TextView? = null
    private var vgAvatarWrapper: ViewGroup? = null
    private var ivAvatarPlaceholder: ImageView? = null
    private var ivPhoto: ImageView? = null
    private var tvRelationship: TextView? = null
    private var tvName: TextView? = null
    private var tvBirthday: TextView? = null
    private var pbCreateMedcard: LoaderDrView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        bCreateMedcard = view.findViewById(R.id.bCreateMedcard)
        vgAvatarWrapper = view.findViewById(R.id.vgAvatarWrapper)
        ivAvatarPlaceholder = view.findViewById(R.id.ivAvatarPlaceholder)
        ivPhoto = view.findViewById(R.id.ivPhoto)
        tvRelationship = view.findViewById(R.id.tvRelationship)
        tvName = view.findViewById(R.id.tvName)
        tvBirthday = view.findViewById(R.id.tvBirthday)
        pbCreateMedcard = view.findViewById(R.id.pbCreateMedcard)

        // The fragment holds no logic for these actions; the presenter decides what closing and
        // creating do.
        bClose?.setOnClickListener { presenter.closeScreen() }
        bCreateMedcard?.setOnClickListener { presenter.createMedcard() }
    }

    override fun applyTheme() {
        vgAvatarWrapper?.apply {
            // Oval background painted with the theme's LEAD1 color, or the lead_1 resource when
            // the theme lacks it.
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(
                    themeRepository.findColor(ColorCodes.LEAD1)
                        ?: requireContext().getColorCompat(R.color.lead_1)
                )
            }
        }
        ivAvatarPlaceholder?.apply {
            setTintColor(
                themeRepository.findColor(ColorCodes.LEAD2)
                    ?: requireContext().getColorCompat(R.color.lead_2)
            )
        }
        // Button background takes LEAD2 and COAL2 from the theme.
        bCreateMedcard?.setThemeBackground(
            themeRepository,
            ColorCodes.LEAD2,
            ColorCodes.COAL2
        )
    }

    override fun refreshCreateMedcardData(model: CreateMedcardPresModel) {
        ivPhoto?.apply {
            // Cleared first so a photo from an earlier model does not stay on screen when the new
            // model has no photo.
            setImageDrawable(null)
            model.photo?.let {
                // Loads the file at 104dp and crops it to a circle to fit the round avatar
                // wrapper.
                GlideApp.with(context).load(it).override(104.dp(context)).circleCrop().into(this)
            }
        }
        tvRelationship?.text = model.relationship
        tvName?.text = model.fullName
        tvBirthday?.text = model.birthday
    }

    /**
     * With visible true the button hides and the loader shows; with false the reverse happens.
     * Both phases last 150 ms, and the callback runs when the animation ends.
     */
    override fun setCreateMedcardLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            listOf(if (visible) bCreateMedcard else pbCreateMedcard),
            listOf(if (visible) pbCreateMedcard else bCreateMedcard),
            150L,
            150L,
            onAnimationComplete
        )
    }
}
