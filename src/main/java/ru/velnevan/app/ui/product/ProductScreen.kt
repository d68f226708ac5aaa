/*
 * Shows one purchased product. It reads a product id and an optional order id from its arguments,
 * builds a Presenter from them, and draws whatever the presenter pushes through the View
 * callbacks. initView binds the views and routes clicks to presenter actions. applyTheme colors
 * controls from themeRepository, falling back to color resources. showProductInfo fills the header
 * and turns the services, specializations and doctors lists into widget items, hiding empty
 * sections, then swaps the loader for the content; refreshDoctors later rebuilds only the doctors
 * list.
 */
package ru.velnevan.app.ui.product

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.FirebaseService
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.product.doctor.ProductDoctorItemWidget
import ru.velnevan.app.widgets.product.doctor.ProductDoctorPresModel
import ru.velnevan.app.widgets.specialist.SpecialistItemWidget
import ru.velnevan.app.widgets.specialist.SpecialistPresModel
import ru.velnevan.app.widgets.tree_title.ThreeTitleItemWidget
import ru.velnevan.app.widgets.tree_title.ThreeTitlePresModel

class ProductScreen : MvpFragment<Presenter>(), View, KoinComponent {
    /**
     * Built lazily on first use, so the arguments must already be set; requireArguments throws
     * otherwise. getLong returns 0 for a missing key, so takeIf turns 0 or a negative value into
     * null: newInstance(5, null) yields orderId null.
     */
    override val presenter by lazy {
        Presenter(
            view = this,
            productId = requireArguments().getLong(ARG_PRODUCT_ID),
            orderId = requireArguments().getLong(ARG_ORDER_ID).takeIf { it > 0 }
        )
    }
    override val layout: Int = R.layout.s_product
    /**
     * Resolved through Koin on first access and used only to hide the doctors section for the
     * FRANCHISE flavor.
     */
    private val flavorsProvider: FlavorsProvider by inject()

    /**
     * View references stay null until initView binds them, so any callback arriving earlier is a
     * no-op through the safe calls.
     */
    private var bBack: DrImageView? = null
    private var tvTitle: TranslatableTextDrView? = null
    private var bShare: DrImageView? = null
    private var svContent: FrameLayout? = null

    private var ivProductImage: AppCompatImageView? = null
    private var tvName: TranslatableTextDrView? = null
    private var tvPrice: TranslatableTextDrView? = null
    private var tvProductInfo: TranslatableTextDrView? = null
    private var tvPurchaseDate: TranslatableTextDrView? = null
    private var tvExpireDate: TranslatableTextDrView? = null

    private var vgServices: LinearLayout? = null
    private var rvServices: ListWidget? = null
    private var vgAvailableSpecializations: LinearLayout? = null
    private var tvAvailableSpecializations: TranslatableTextDrView? = null
    private var rvAvailableSpecializations: ListWidget? = null
    private var vgAvailableDoctors: LinearLayout? = null
    private var tvAvailableDoctors: TranslatableTextDrView? = null
    private var rvAvailableDoctors: ListWidget? = null

    private var vgTelecheckupShowSteps: FrameLayout? = null
    private var bTelecheckShowStep: TranslatableTextDrView? = null

    private var pbLoadProduct: LoaderDrView? = null

    private var vgDocumentWrapper: FrameLayout? = null
    private var vcDocument: LinearLayout? = null
    private var ivImageIcon: AppCompatImageView? = null
    private var tvServices: TranslatableTextDrView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        tvTitle = view.findViewById(R.id.tvTitle)
        bShare = view.findViewById(R.id.bShare)
        svContent = view.findViewById(R.id.svContent)
        ivProductImage = view.findViewById(R.id.ivProductImage)
        tvName = view.findViewById(R.id.tvName)
        tvPrice = view.findViewById(R.id.tvPrice)
        tvProductInfo = view.findViewById(R.id.tvProductInfo)
        tvPurchaseDate = view.findViewById(R.id.tvPurchaseDate)
        tvExpireDate = view.findViewById(R.id.tvExpireDate)
        vgServices = view.findViewById(R.id.vgServices)
        tvServices = view.findViewById(R.id.tvServices)
        rvServices = view.findViewById(R.id.rvServices)
        vgAvailableSpecializations = view.findViewById(R.id.vgAvailableSpecializations)
        tvAvailableSpecializations = view.findViewById(R.id.tvAvailableSpecializations)
        rvAvailableSpecializations = view.findViewById(R.id.rvAvailableSpecializations)
        vgAvailableDoctors = view.findViewById(R.id.vgAvailableDoctors)
        tvAvailableDoctors = view.findViewById(R.id.tvAvailableDoctors)
        rvAvailableDoctors = view.findViewById(R.id.rvAvailableDoctors)
        vgTelecheckupShowSteps = view.findViewById(R.id.vgTelecheckupShowSteps)
        bTelecheckShowStep = view.findViewById(R.id.bTelecheckShowStep)
        pbLoadProduct = view.findViewById(R.id.pbLoadProduct)

        vgDocumentWrapper = view.findViewById(R.id.vgDocumentWrapper)
        vcDocument = view.findViewById(R.id.vcDocument)
        ivImageIcon = view.findViewById(R.id.ivImageIcon)
        // Gives the document icon an oval background in the theme's LEAD1 color, or the lead_1
        // resource when the theme has none.
        vgDocumentWrapper?.run {
            run {
                vgDocumentWrapper?.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(themeRepository.findColor(ColorCodes.LEAD1) ?: context.getColorCompat(R.color.lead_1))
                }
            }
        }
        // With ?. the argument is evaluated only when ivImageIcon is non-null, so the !! here
        // reads an already bound view.
        ivImageIcon?.setTintColor(themeRepository.findColor(ColorCodes.LEAD2) ?: ivImageIcon!!.context.getColorCompat(R.color.lead_2))

        bBack?.setOnClickListener {
            presenter.closeScreen()
        }
        bShare?.setOnClickListener { presenter.onShareProduct() }
        vcDocument?.setOnClickListener { presenter.showDocumentScreen() }

        bTelecheckShowStep?.setOnClickListener {
            presenter.showTelecheckupSteps()
        }
    }

    override fun applyTheme() {
        bTelecheckShowStep?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)

        // Share button background uses a 24dp corner radius and LEAD1, with lead_1 as the
        // fallback.
        bShare?.background = GradientDrawable().apply {
            cornerRadius = dp(24, context).toFloat()
            setColor(themeRepository.findColor(ColorCodes.LEAD1)
                    ?: requireContext().getColorCompat(R.color.lead_1))
        }
    }

    override fun showProductInfo(product: ProductPresModel) {
        // Logs a view-item analytics event each time product info is delivered, including repeated
        // deliveries.
        FirebaseService.viewItem(product.id.toString(), product.name)
        ivProductImage?.run {
            // Loads at a 128dp override and circle-crops the image. The same placeholder is shown
            // while loading, on error, and when the URL is null.
            GlideApp.with(this)
                .load(product.imageUrl)
                .override(dp(128, context))
                .circleCrop()
                .placeholder(R.drawable.placeholder_bought_product)
                .error(R.drawable.placeholder_bought_product)
                .fallback(R.drawable.placeholder_bought_product)
                .into(this)
        }
        // A null URL hides the image view entirely, so the fallback drawable above is not visible
        // in that case.
        ivProductImage?.goneIf(product.imageUrl == null)
        tvName?.text = product.description
        tvPrice?.text = product.price

        // Each section is hidden when its list is empty, but the list widget is still given data
        // so that its progress indicator is hidden either way.
        vgServices?.goneIf(product.services.isEmpty())
        rvServices?.setDataHideProgress(mapDataServices(product.services))

        vgAvailableSpecializations?.goneIf(product.allowedSpecializations.isEmpty())
        rvAvailableSpecializations?.setDataHideProgress(mapDataSpecialization(product.allowedSpecializations))

        // The doctors section is hidden when there are no doctors or the flavor is FRANCHISE. The
        // list is filled regardless, so refreshDoctors works in both cases.
        vgAvailableDoctors?.goneIf(product.allowedDoctors.isEmpty() || flavorsProvider.getFlavor() == Flavor.FRANCHISE)
        rvAvailableDoctors?.setDataHideProgress(mapDataDoctors(product.allowedDoctors))

        tvPurchaseDate?.text = product.purchaseDateTime
        tvExpireDate?.text = product.expireDateTime

        // Runs last so the loader is replaced only after every field and list has been filled.
        goneAndShowAnimation(listOf(pbLoadProduct), listOf(svContent))
    }

    /**
     * Rebuilds only the doctors list, for example after a like. Section visibility is not
     * recomputed here.
     */
    override fun refreshDoctors(doctors: List<ProductDoctorPresModel>) {
        rvAvailableDoctors?.setDataHideProgress(mapDataDoctors(doctors))
    }

    override fun setShowStepsViewVisibility(visible: Boolean) {
        vgTelecheckupShowSteps?.goneIf(!visible)
    }

    override fun showCardDocuments(visible: Boolean) {
        vcDocument?.goneIf(visible.not())
    }

    /**
     * Each mapper produces one widget per model in the input order; an empty input gives an empty
     * list.
     */
    private fun mapDataServices(titles: List<ThreeTitlePresModel>): List<WidgetItem> {
        val data = mutableListOf<WidgetItem>()
        titles.forEach {
            data += ThreeTitleItemWidget(it)
        }
        return data
    }

    private fun mapDataSpecialization(specialization: List<SpecialistPresModel>): List<WidgetItem> {
        val data = mutableListOf<WidgetItem>()
        specialization.forEach {
            data += SpecialistItemWidget(it)
        }
        return data
    }

    private fun mapDataDoctors(doctors: List<ProductDoctorPresModel>): List<WidgetItem> {
        val data = mutableListOf<WidgetItem>()
        doctors.forEach {
            // Mutates the passed models by attaching the presenter's like handler, so each doctor
            // item reports its like back to this screen's presenter.
            it.onLikeClicked = { item -> presenter.likeDoctor(item) }
            data += ProductDoctorItemWidget(it)
        }
        return data
    }

    companion object {
        /**
         * The key's string value differs from the constant's name. Both the writer in newInstance
         * and the reader in presenter use the constant, so they stay in step.
         */
        private const val ARG_PRODUCT_ID = "ARG_DOCTOR_ID"
        private const val ARG_ORDER_ID = "ARG_ORDER_ID"

        fun newInstance(productId: Long, orderId: Long?): ProductScreen {
            val fragment = ProductScreen()
            // A freshly constructed fragment has no arguments, so a new Bundle is always built
            // here. A null orderId is simply not stored and reads back as 0, which becomes null.
            // An explicit orderId of 0 also ends up as null.
            val args = fragment.arguments ?: Bundle().apply {
                putLong(ARG_PRODUCT_ID, productId)
                orderId?.let { putLong(ARG_ORDER_ID, orderId) }
            }
            fragment.arguments = args
            return fragment
        }
    }
}
