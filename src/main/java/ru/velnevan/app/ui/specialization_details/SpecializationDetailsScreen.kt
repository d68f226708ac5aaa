/*
 * Shows one specialization's details, with its id taken from the fragment arguments and passed to
 * the view model. initView binds the views, wires scrolling and the back button, then observes two
 * streams. screenState switches between the loader and the filled content, and screenEvent opens
 * the doctors or clinics screen. Scrolling fades in a toolbar that repeats the header's icon and
 * title.
 */
package ru.velnevan.app.ui.specialization_details

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.ColorUtils
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.clinic.ClinicsScreen
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.isVisible
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.order_type.OrderType
import ru.velnevan.app.widgets.order_type.OrderTypeItemWidget

class SpecializationDetailsScreen : MvvmScreen<ViewModel>(R.layout.s_specialization_details) {

    /**
     * If the arguments or the key are missing, this gives 0L, and that value still reaches the
     * view model as its id.
     */
    private val specializationId: Long by lazy {
        arguments?.getLong(ARG_SPECIALIZATION_ID) ?: 0L
    }

    /**
     * Koin builds the view model with the specialization id as its parameter, so the arguments
     * must already be set when the view model is first accessed.
     */
    override val viewModel: ViewModel by viewModel {
        parametersOf(specializationId)
    }

    private var ivIcon: AppCompatImageView? = null
    private var tvTitle: TranslatableTextDrView? = null

    private var vgOrderTypes: LinearLayout? = null
    private var rvOrderTypes: ListWidget? = null

    private var vgAbout: LinearLayout? = null
    private var tvAboutTitle: TranslatableTextDrView? = null
    private var tvAboutText: TranslatableTextDrView? = null

    private var ivToolbarIcon: AppCompatImageView? = null
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var vgToolbar: LinearLayout? = null
    private var vToolbarShadow: View? = null
    private var bToolbarBack: DrImageView? = null

    private var svContent: NestedScrollView? = null
    private var pbLoadService: LoaderDrView? = null

    /**
     * The views are looked up before the observers are attached, so state callbacks that arrive
     * right away find the views bound.
     */
    override fun initView(view: View) {
        svContent = view.findViewById(R.id.svContent)

        ivIcon = view.findViewById(R.id.ivIcon)
        tvTitle = view.findViewById(R.id.tvTitle)

        vgOrderTypes = view.findViewById(R.id.vgOrderTypes)
        rvOrderTypes = view.findViewById(R.id.rvOrderTypes)

        vgAbout = view.findViewById(R.id.vgAbout)
        tvAboutTitle = view.findViewById(R.id.tvAboutTitle)
        tvAboutText = view.findViewById(R.id.tvAboutText)

        vgToolbar = view.findViewById(R.id.vgToolbar)
        bToolbarBack = view.findViewById(R.id.bToolbarBack)
        ivToolbarIcon = view.findViewById(R.id.ivToolbarIcon)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        vToolbarShadow = view.findViewById(R.id.vToolbarShadow)

        pbLoadService = view.findViewById(R.id.pbLoadService)

        // Each scroll change recomputes the toolbar's opacity from the current vertical offset
        // alone.
        svContent?.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            changeToolbarBackground(scrollY)
        }
        bToolbarBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        observe(viewModel.screenState) { screenState ->
            when (screenState) {
                is ScreenState.Loading -> handleScreenStateLoading(true)
                is ScreenState.Content -> showContent(screenState.item)
            }
        }
        // Events only trigger navigation; the order-type clicks that lead here go through the view
        // model.
        observe(viewModel.screenEvent) { screenEvent ->
            when (screenEvent) {
                is ScreenEvent.Doctors -> showDoctors()
                is ScreenEvent.Clinics -> showClinics()
            }
        }
    }

    /**
     * Fills both the large header and the compact toolbar copies of the icon and title, and the
     * two copies load the same avatar at different sizes.
     */
    private fun showContent(content: SpecializationPresModel) {
        // The same rounded placeholder appears while loading, on a load error and when the avatar
        // is null, which is Glide's fallback case.
        ivIcon?.run {
            GlideApp.with(context)
                .load(content.avatar)
                .override(dp(48, context))
                .transform(CenterCrop(), RoundedCorners(dp(8, context)))
                .placeholder(R.drawable.rectangle_fill_coal2_radius_8dp)
                .error(R.drawable.rectangle_fill_coal2_radius_8dp)
                .fallback(R.drawable.rectangle_fill_coal2_radius_8dp)
                .into(this)

        }
        tvTitle?.text = content.title

        ivToolbarIcon?.run {
            GlideApp.with(context)
                .load(content.avatar)
                .override(dp(32, context))
                .transform(CenterCrop(), RoundedCorners(dp(6, context)))
                .placeholder(R.drawable.rectangle_fill_coal2_radius_6dp)
                .error(R.drawable.rectangle_fill_coal2_radius_6dp)
                .fallback(R.drawable.rectangle_fill_coal2_radius_6dp)
                .into(this)

        }
        tvToolbarTitle?.text = content.title

        // The section hides when there are no order types, but the list still receives the mapped
        // items.
        vgOrderTypes?.goneIf(content.orderTypes.isEmpty())
        rvOrderTypes?.setDataHideProgress(content.orderTypes.mapData())


        // The about block hides if either text is empty, yet both texts are still assigned.
        vgAbout?.goneIf(content.aboutTitle.isEmpty() || content.aboutText.isEmpty())
        tvAboutTitle?.text = content.aboutTitle
        tvAboutText?.text = content.aboutText

        // The switch from loader to content runs only once, so later content updates don't replay
        // the animation; a null svContent also counts as not visible.
        if (svContent?.isVisible() != true) {
            handleScreenStateLoading(false)
        }
    }

    /**
     * true hides the content and shows the loader, and false does the reverse; each list holds one
     * view, which may be null.
     */
    private fun handleScreenStateLoading(value: Boolean) {
        goneAndShowAnimation(
            goneViews = listOf(
                if (value) svContent else pbLoadService
            ),
            visibleViews = listOf(
                if (value) pbLoadService else svContent
            )
        )

    }

    /**
     * Sets each OrderType's click handler in place before wrapping it, so the passed objects are
     * changed and report their id to the view model.
     */
    private fun List<OrderType>.mapData(): List<WidgetItem> {
        return this.map {
            it.onClick = {
                viewModel.onOrderTypeClicked(it.id)
            }
            OrderTypeItemWidget(it)
        }
    }

    /**
     * The toolbar stays clear until the scroll passes dp(64) and then turns opaque three times
     * faster than the scroll. If dp(64, context) is 128, scrollY 170 gives (170 - 128) * 3 = 126,
     * and 213 or more reaches 255.
     */
    private fun changeToolbarBackground(scrollY: Int) {
        var alpha = (scrollY - dp(64, context)) * 3
        if (alpha < 0) {
            alpha = 0
        }
        if (alpha > 255) {
            alpha = 255
        }
        vgToolbar?.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                parseColor("#FFFFFF"),
                alpha
            )
        )

        // Maps alpha onto 0..1: the icon and title reach full opacity, while the shadow stops at
        // 0.2.
        val degree = alpha.toFloat() / 255

        vToolbarShadow?.alpha = degree * 0.2f
        ivToolbarIcon?.alpha = degree
        tvToolbarTitle?.alpha = degree
    }

    private fun showDoctors() {
        screensManager.showScreen(DoctorsScreenWidgets.newInstance())
    }

    private fun showClinics() {
        screensManager.showScreen(ClinicsScreen.newInstance())
    }

    companion object {
        private const val ARG_SPECIALIZATION_ID = "ARG_SPECIALIZATION_ID"
        fun newInstance(specializationId: Long): SpecializationDetailsScreen {
            return SpecializationDetailsScreen().apply {
                // Existing arguments are kept as they are; the id is written only when a new
                // Bundle is created.
                arguments = this.arguments ?: Bundle().apply {
                    putLong(ARG_SPECIALIZATION_ID, specializationId)
                }
            }
        }
    }

}
