/*
 * Shows one expert's details in a collapsing app bar: a header image, the name, the price, an
 * optional rating with a reviews count, an HTML description and a submit button at the bottom.
 * initView binds the views and tints the rating stars and the submit button from the theme
 * repository. It then preloads the image passed in arguments and subscribes to the view model's
 * screen state, screen events and submit-loader flag. Screen state drives a one-way swap from
 * loader to content. An app-bar offset listener interpolates title margins, text colors, the
 * toolbar background and the status bar color as the header collapses.
 */
package ru.velnevan.app.ui.doctor_expert

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.graphics.drawable.GradientDrawable

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.willy.ratingbar.BaseRatingBar

import kotlin.math.abs

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.ui.doctor_reviews.DoctorReviewsScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.invisible
import ru.velnevan.app.utils.isVisible
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.ui.DrawableCornerRadius
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class DoctorExpertScreen : MvvmScreen<ViewModel>(R.layout.s_doctor_expert) {

    /**
     * The lambda runs when the view model is first created and reads both lazy ids at that moment,
     * so the arguments must already be set.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(specializationId, expertId) }

    private val themeRepository: ThemeRepository by inject()
    private val mainScreenContentService: MainScreenContentService by inject()

    private lateinit var appbarLayout: AppBarLayout
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var ivImage: AppCompatImageView
    private lateinit var vgContent: NestedScrollView
    private lateinit var pbContent: LoaderDrView
    private lateinit var layoutContent: LinearLayout
    private lateinit var tvTitle: TranslatableTextDrView
    private lateinit var tvPrice: TranslatableTextDrView
    private lateinit var vgRating: LinearLayout
    private lateinit var rbDoctorRating: BaseRatingBar
    private lateinit var tvReviewsCount: TranslatableTextDrView
    private lateinit var tvDescription: TranslatableTextDrView
    private lateinit var vgToolbar: LinearLayout
    private lateinit var bBack: DrImageView
    private lateinit var tvToolbarTitle: TranslatableTextDrView
    private lateinit var tvToolbarPrice: AppCompatTextView
    private lateinit var layoutBottom: LinearLayout
    private lateinit var bSubmit: TranslatableTextDrView
    private lateinit var pbSubmitDoctorExpert: LoaderDrView

    /**
     * getLong returns 0 for a missing key, which happens when newInstance received a null
     * specializationId; the elvis covers a fragment with no arguments bundle at all.
     */
    private val specializationId by lazy {
        arguments?.getLong(ARG_SPECIALIZATION_ID) ?: 0L
    }

    private val expertId by lazy {
        arguments?.getLong(ARG_EXPERT_ID) ?: 0L
    }

    override fun initView(view: View) {
        appbarLayout = view.findViewById(R.id.appbarLayout)
        collapsingToolbar = view.findViewById(R.id.collapsingToolbar)
        ivImage = view.findViewById(R.id.ivImage)
        vgContent = view.findViewById(R.id.vgContent)
        pbContent = view.findViewById(R.id.pbContent)
        layoutContent = view.findViewById(R.id.layoutContent)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvPrice = view.findViewById(R.id.tvPrice)
        vgRating = view.findViewById(R.id.vgRating)
        rbDoctorRating = view.findViewById(R.id.rbDoctorRating)
        tvReviewsCount = view.findViewById(R.id.tvReviewsCount)
        tvDescription = view.findViewById(R.id.tvDescription)
        vgToolbar = view.findViewById(R.id.vgToolbar)
        bBack = view.findViewById(R.id.bBack)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        tvToolbarPrice = view.findViewById(R.id.tvToolbarPrice)
        layoutBottom = view.findViewById(R.id.layoutBottom)
        bSubmit = view.findViewById(R.id.bSubmit)
        pbSubmitDoctorExpert = view.findViewById(R.id.pbSubmitDoctorExpert)

        bSubmit.setThemeBackground(themeRepository = themeRepository, enabledColorCode = ColorCodes.LEAD2, disabledColorCode = ColorCodes.COAL2)

        rbDoctorRating.run {
            // mutate() gives this drawable its own state, so tinting it does not recolor other
            // users of the same drawable resource.
            val starDrawable = requireContext().getDrawableCompat(drawableResId = R.drawable.ic_star_filled).mutate()
            // The theme repository color wins; the resource color is used only when the repository
            // has no color for the code.
            starDrawable.setTint(
                themeRepository.findColor(code = ColorCodes.ACCENT4) ?: requireContext().getColorCompat(
                    colorResId = R.color.accent_4
                )
            )
            setFilledDrawable(starDrawable)
        }
        rbDoctorRating.run {
            val starDrawable = requireContext().getDrawableCompat(drawableResId = R.drawable.ic_star_empty).mutate()
            starDrawable.setTint(
                themeRepository.findColor(code = ColorCodes.POLLAR2) ?: requireContext().getColorCompat(
                    colorResId = R.color.polarr_2
                )
            )
            setEmptyDrawable(starDrawable)
        }

        // The header image can start loading before the details arrive; refreshDoctorExpert loads
        // the URL from the details again when they carry one.
        val imageUrl = requireArguments().getString(ARG_IMAGE_URL)
        if (imageUrl != null) {
            preloadImage(imageUrl = imageUrl)
        }

        // ******************************* Click *******************************

        bBack.setOnClickListener {
            screensManager.closeTopScreen()
        }
        bSubmit.setOnClickListener {
            // The view model reports the submit progress back through submitLoaderVisibility,
            // which swaps the button for its loader.
            viewModel.onSubmitClicked()
        }

        // ******************************* Additional *******************************

        // Rounded top corners for the content sheet
        val drawable = GradientDrawable()
        drawable.setColor(vgContent.context.getColorCompat(colorResId = android.R.color.white))
        val radius = DrawableCornerRadius(16, 16)
        drawable.cornerRadii = radius.getArray(context = vgContent.context)

        vgContent.background = drawable

        // verticalOffset is 0 while the bar is fully expanded and grows negative as it collapses;
        // every value below is interpolated from the same progress value.
        appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->

            val absOffset = abs(verticalOffset).toFloat()
            // Progress runs from 0 upward. For example, with a 600 px collapsing toolbar and
            // verticalOffset -300, offset is 0.5.
            val offset = absOffset / collapsingToolbar.height

            val params = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
            // marginStart moves linearly from 16dp to 72dp and topMargin from 12dp to 4dp; at
            // offset 0.5 they are 44dp and 8dp. Reassigning layoutParams below makes the view lay
            // out again.
            params.marginStart = (16.dp(context) + 56.dp(context) * offset).toInt()
            params.topMargin = (12.dp(context) - 8.dp(context) * offset).toInt()
            tvTitle.layoutParams = params

            val params2 = tvPrice.layoutParams as ViewGroup.MarginLayoutParams
            params2.marginStart = (16.dp(context) + 56.dp(context) * offset).toInt()
            params2.topMargin = (12.dp(context) - 8.dp(context) * offset).toInt()
            tvPrice.layoutParams = params2

            // The value is in sp and shrinks by only one unit over the full range: 24 at offset 0,
            // 23.5 at 0.5, 23 at 1.
            val textSize = 24f - offset
            tvTitle.textSize = textSize
            tvPrice.textSize = textSize

            // When fully collapsed, the header texts become invisible and the toolbar copies are
            // shown. The rating row is toggled only when the view model reports it visible, so a
            // row hidden for a missing rating is never revealed here.
            if (offset >= 1f) {
                tvTitle.invisible()
                tvPrice.invisible()
                if (viewModel.visibleRating) {
                    vgRating.gone()
                }
                tvToolbarTitle.visible()
                tvToolbarPrice.visible()

                // true clears the system UI flags so the status bar icons turn light over the
                // toolbar color; false restores dark icons.
                changeStatusBarColorText(true)
            } else {
                tvTitle.visible()
                tvPrice.visible()
                if (viewModel.visibleRating) {
                    vgRating.visible()
                }
                tvToolbarTitle.gone()
                tvToolbarPrice.gone()
                vgToolbar.background = null
                changeStatusBarColorText(false)
            }

            val colorFrom = vgToolbar.context.getColorCompat(android.R.color.transparent)
            val colorTo = themeRepository.findColor(code = ColorCodes.LEAD2) ?: vgToolbar.context.getColorCompat(R.color.lead_2)
            // blendARGB returns colorFrom at 0 and colorTo at 1, so the status bar fades from
            // transparent to the LEAD2 theme color as the bar collapses.
            val blendColor = ColorUtils.blendARGB(colorFrom, colorTo, offset)
            changeStatusBarColor(color = blendColor)

            val colorFrom1 = bBack.context.getColorCompat(android.R.color.white)
            // The back icon goes from white to the COAL1 theme color, and stays white if the theme
            // has no COAL1.
            val colorTo1 = themeRepository.findColor(code = ColorCodes.COAL1) ?: bBack.context.getColorCompat(android.R.color.white)
            val blendColor1 = ColorUtils.blendARGB(colorFrom1, colorTo1, offset)
            bBack.setTintColor(color = blendColor1)

            val colorFrom2 = vgToolbar.context.getColorCompat(android.R.color.transparent)
            val colorTo2 = themeRepository.findColor(code = ColorCodes.LEAD2) ?: vgToolbar.context.getColorCompat(R.color.lead_2)
            val blendColor2 = ColorUtils.blendARGB(colorFrom2, colorTo2, offset)
            vgToolbar.setBackgroundColor(blendColor2)

            // The header title and price text move from the POLLAR6 color at full expansion to
            // white at full collapse.
            val colorFrom3 = themeRepository.findColor(code = ColorCodes.POLLAR6) ?: tvTitle.context.getColorCompat(
                colorResId = R.color.polarr_6
            )
            val colorTo3 = tvTitle.context.getColorCompat(android.R.color.white)
            val blendColor3 = ColorUtils.blendARGB(colorFrom3, colorTo3, offset)
            tvTitle.setTextColor(blendColor3)

            val colorFrom4 = themeRepository.findColor(code = ColorCodes.POLLAR6) ?: tvPrice.context.getColorCompat(
                colorResId = R.color.polarr_6
            )
            val colorTo4 = tvPrice.context.getColorCompat(android.R.color.white)
            val blendColor4 = ColorUtils.blendARGB(colorFrom4, colorTo4, offset)
            tvPrice.setTextColor(blendColor4)
        })

        // ******************************* Observable *******************************

        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> {
                    // While layoutContent is hidden, this shows the loader and hides the content
                    // and bottom bar. Once the content is shown, further states do nothing here.
                    this.showDoctorExpertContent(showLoading = true)
                }
                is ScreenState.Content -> {
                    // The details are bound before the swap, so the content is already filled in
                    // when it fades in.
                    this.refreshDoctorExpert(expert = it.item)
                    this.showDoctorExpertContent(showLoading = false)
                }
            }
        }
        observe(viewModel.screenEvent) {
            when (it) {
                is ScreenEvent.Chat -> {
                    // Opening the chat happens on the fragment side because it needs the screens
                    // manager and the main-screen service.
                    this.openChatAssistant()
                }
            }
        }
        observe(viewModel.submitLoaderVisibility) {
            setSubmitLoaderVisibility(visible = it)
        }
    }

    /**
     * Fades one view out and the other in with 150 ms durations; doAfterAnimation defaults to
     * doing nothing.
     */
    private fun setSubmitLoaderVisibility(visible: Boolean, doAfterAnimation: () -> Unit = {}) {
        if (visible) {
            goneAndShowAnimation(listOf(bSubmit), listOf(pbSubmitDoctorExpert), 150L, 150L, doAfterAnimation)
        } else {
            goneAndShowAnimation(listOf(pbSubmitDoctorExpert), listOf(bSubmit), 150L, 150L, doAfterAnimation)
        }
    }

    private fun changeStatusBarColor(@ColorInt color: Int) {
        val window = activity?.window
        window?.apply {
            // A window color set through statusBarColor is drawn only when the translucent-status
            // flag is cleared and system-bar backgrounds are enabled. When the fragment has no
            // activity, nothing happens.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }

    /**
     * true resets systemUiVisibility to 0, which drops the light-status-bar flag along with any
     * other flag set there. false, on API 23 and above, ORs in the light-status-bar flag for dark
     * icons and forces a white status bar; below API 23 it does nothing.
     */
    private fun changeStatusBarColorText(value: Boolean) {
        if (value) {
            val decorView: View? = activity?.window?.decorView
            decorView?.systemUiVisibility = 0
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                val decorView: View? = activity?.window?.decorView
                val visibility: Int? = decorView?.systemUiVisibility
                visibility?.let {
                    // OR keeps any existing system UI flags and only adds dark status bar icons.
                    decorView?.systemUiVisibility = it or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                activity?.window?.statusBarColor = Color.WHITE
            }
        }
    }

    private fun refreshDoctorExpert(expert: DoctorExpertDetailsPresModel) {
        expert.imageUrl?.let {
            // Uses the same Glide chain as preloadImage: center crop, then 8dp rounded corners,
            // then a cross-fade from whatever the image view already shows.
            GlideApp.with(ivImage.context)
                .load(expert.imageUrl)
                .transform(CenterCrop(), RoundedCorners(8.dp(ivImage.context)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivImage)
        }

        tvTitle.text = expert.name
        tvToolbarTitle.text = expert.name

        // An empty price string hides both the header and the toolbar price views instead of
        // showing blank text.
        if (expert.price.isNotEmpty()) {
            tvPrice.text = expert.price
            tvPrice.visible()
        } else {
            tvPrice.gone()
        }
        if (expert.price.isNotEmpty()) {
            tvToolbarPrice.text = expert.price
            tvToolbarPrice.visible()
        } else {
            tvToolbarPrice.gone()
        }

        // The description is rendered as HTML markup rather than as literal text.
        tvDescription.setHtmlText(text = expert.description)
        tvPrice.text = expert.price

        // Without a rating, the whole rating row is gone and its click target is never set. With a
        // rating, tapping the row opens the reviews for this expert.
        if (expert.rating != null) {
            rbDoctorRating.rating = expert.rating.value
            tvReviewsCount.text = expert.rating.reviewsCountText
            vgRating.setOnClickListener {
                showReviews()
            }
            vgRating.visible()
        } else {
            vgRating.gone()
        }
    }

    private fun showDoctorExpertContent(showLoading: Boolean) {
        // After layoutContent is visible the call returns at once, so a later Loading state can
        // never hide content that is already shown.
        if (layoutContent.isVisible()) return

        if (showLoading) {
            // While loading, the bottom bar stays hidden along with the content, so submit cannot
            // be tapped before the details are bound.
            goneAndShowAnimation(goneViews = listOf(layoutContent, layoutBottom), visibleViews = listOf(pbContent))
        } else {
            goneAndShowAnimation(goneViews = listOf(pbContent), visibleViews = listOf(layoutContent, layoutBottom))
        }
    }

    private fun preloadImage(imageUrl: String?) {
        imageUrl?.let {
            GlideApp.with(ivImage.context)
                .load(imageUrl)
                .transform(CenterCrop(), RoundedCorners(8.dp(ivImage.context)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivImage)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The status bar is restored to dark icons on white, on API 23 and above, so the next
        // screen does not inherit this screen's collapsed-bar colors.
        changeStatusBarColorText(value = false)
    }

    private fun openChatAssistant() {
        // The chat menu is selected first, with force, and only then are screens closed back to
        // MainScreen, so the chat shows once that screen is on top.
        mainScreenContentService.openMenu(menu = MainScreenContentService.Menu.CHAT, force = true)
        screensManager.closeUntil(MainScreen::class.java)
    }

    private fun showReviews() {
        // The reviews screen is keyed by expertId, the same id the view model received.
        screensManager.showScreen(screen = DoctorReviewsScreen.newInstance(doctorId = expertId))
    }

    companion object {
        private const val ARG_SPECIALIZATION_ID = "ARG_SPECIALIZATION_ID"
        private const val ARG_EXPERT_ID = "ARG_EXPERT_ID"
        private const val ARG_IMAGE_URL = "ARG_IMAGE_URL"

        fun newInstance(specializationId: Long?, expertId: Long, imageUrl: String?): DoctorExpertScreen {
            val fragment = DoctorExpertScreen()
            // The elvis keeps any existing arguments bundle; a new fragment has none, so a fresh
            // Bundle is built. A null specializationId or imageUrl leaves its key out, so the id
            // reads as 0 and image preloading is skipped.
            fragment.arguments = fragment.arguments ?: Bundle().apply {
                specializationId?.let { putLong(ARG_SPECIALIZATION_ID, it) }
                putLong(ARG_EXPERT_ID, expertId)
                imageUrl?.let { putString(ARG_IMAGE_URL, it) }
            }
            return fragment
        }
    }
}
