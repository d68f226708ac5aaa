/*
 * Shows one product's card and lets the user start buying it. The product id and an optional image
 * URL come from the arguments that newInstance sets, and the view model is created with that id.
 * initView wires the views and the observers: screen state fills the card, and one-off events open
 * other screens. Buying runs as a chain through the view model: login, medical card choice, bank
 * card choice, and then buyProduct; on completion the stack is closed back to MainScreen. A scroll
 * listener on the collapsing header blends colors and swaps the large title for the toolbar title,
 * and it changes the activity window's status bar, which onDestroy resets.
 */
package ru.velnevan.app.ui.main.shop.productcard

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlin.math.abs
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.product.ProductDocumentsType
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.documents.DocumentsScreen
import ru.velnevan.app.ui.documents.DocumentsSource
import ru.velnevan.app.ui.documents.details.DocumentDetailsScreen
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.shop.product_specialists.ProductSpecialistsScreen
import ru.velnevan.app.ui.product_bought_popup.ProductBoughtPopup
import ru.velnevan.app.ui.select_bank_card.PriceSource
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.ui.select_medcards_for_product.SelectMedcardsForProductScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisible
import ru.velnevan.app.utils.setCrossLineEnabled
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.ui.DrawableCornerRadius
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView

class ProductCardScreen : MvvmScreen<ViewModel>(R.layout.s_product_card) {
    private val themeRepository: ThemeRepository by inject()
    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Null when the screen has no arguments; if the key is missing, Bundle.getLong yields 0. The
     * same value is passed to the view model and reused by showSpecialists, showSelectBankCard and
     * showScreenDocuments.
     */
    private val productId by lazy { arguments?.getLong(ARG_PRODUCT_ID) }
    override val viewModel: ViewModel by viewModel { parametersOf(productId) }

    @BindViewById(R.id.appbar_wrapper)
    var appbarLayout: AppBarLayout? = null

    @BindViewById(R.id.collapsing_toolbar_wrapper)
    var collapsingToolbar: CollapsingToolbarLayout? = null

    @BindViewById(R.id.tv_title)
    var tvTitle: TextView? = null

    @BindViewById(R.id.tv_toolbar_title)
    var tvToolbarTitle: TextView? = null

    @BindViewById(R.id.b_back)
    var bBack: ImageView? = null

    @BindViewById(R.id.pb_content)
    var pbContent: LoaderDrView? = null

    @BindViewById(R.id.vg_content)
    var vgContent: ViewGroup? = null

    @BindViewById(R.id.tv_badge)
    var tvBadge: TextView? = null

    @BindViewById(R.id.tv_description)
    var tvDescription: TextView? = null

    @BindViewById(R.id.iv_image)
    var ivImage: ImageView? = null

    @BindViewById(R.id.tv_duration)
    var tvDuration: TextView? = null

    @BindViewById(R.id.tv_price)
    var tvPrice: TextView? = null

    @BindViewById(R.id.tv_old_price)
    var tvOldPrice: TextView? = null

    @BindViewById(R.id.tv_price_additional_info)
    var tvPriceAdditionalInfo: TextView? = null

    @BindViewById(R.id.vg_toolbar)
    var vgToolbar: ViewGroup? = null

    @BindViewById(R.id.tv_toolbar_badge)
    var tvToolbarBadge: TextView? = null

    @BindViewById(R.id.vg_layout_content)
    var vgLayoutContent: ViewGroup? = null

    @BindViewById(R.id.b_buy)
    var bBuy: TextView? = null

    @BindViewById(R.id.b_specialists)
    var bSpecialists: View? = null

    @BindViewById(R.id.vg_specialists_icon_wrapper)
    var vgSpecialistsIconWrapper: ViewGroup? = null

    @BindViewById(R.id.vg_layout_bottom)
    var vgLayoutBottom: ViewGroup? = null

    @BindViewById(R.id.tv_offer)
    var tvOfferAndProgram: TextView? = null

    @BindViewById(R.id.pb_buy_product)
    var pbBuyProduct: LoaderDrView? = null

    @BindViewById(R.id.v_description_divider)
    var vDescriptionDivider: View? = null

    @BindViewById(R.id.v_specialists_divider)
    var vSpecialistsDivider: View? = null

    /**
     * Every bound view field starts as null and each use goes through a safe call, so a view that
     * is not found makes that step a no-op instead of a crash.
     */
    private val findViewsDelegate = FindViewsDelegate(this)

    /**
     * Transparent is read when the screen object is built, and is 0 if context is null then.
     * The other colors are read once the view exists, by the offset listener.
     */
    private val colorLead2 by lazy { themeRepository.findColor(ColorCodes.LEAD2) ?: requireContext().getColorCompat(R.color.lead_2) }
    private val colorTransparent = context?.getColorCompat(android.R.color.transparent) ?: 0
    private val colorWhite by lazy { requireContext().getColorCompat(android.R.color.white) }
    private val colorCoal1 by lazy { themeRepository.findColor(ColorCodes.COAL1) ?: requireContext().getColorCompat(R.color.coal_1) }
    private val colorPolar6 by lazy { themeRepository.findColor(ColorCodes.POLLAR6) ?: requireContext().getColorCompat(R.color.polarr_6) }


    @SuppressLint("ResourceType")
    override fun initView(view: View) {
        // Must run first: every later step in initView reads the view fields.
        findViewsDelegate.findViewsByIds(view)

        // A window draws statusBarColor only when it draws system bar backgrounds and its status
        // bar is not translucent, so the later color changes depend on these flags.
        activity?.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        bBuy?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)

        // mutate gives this wrapper its own drawable state, so the LEAD1 tint does not recolor
        // other users of the same drawable resource.
        vgSpecialistsIconWrapper?.background = context?.getDrawableCompat(R.drawable.ic_specialists_background)
            ?.mutate()
            ?.apply {
                context?.let { setTint(ColorUtils.findColor(it, ColorCodes.LEAD1)) }
            }

        // When a URL was passed, the image starts loading before the product data arrives;
        // refreshProducts may load it again later.
        val imageUrl = requireArguments().getString(ARG_IMAGE_URL)
        imageUrl?.let { preloadImage(it) }

        tvOldPrice?.setCrossLineEnabled(true)

        // The first argument becomes plain text and the second becomes the clickable link, so the
        // order of the two translation keys decides which sentence is the link.
        tvOfferAndProgram?.customTextView(
            translationsRepository.findTranslationInCache("product.legal.description2"),
            translationsRepository.findTranslationInCache("product.legal.description1")
        )

        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        bSpecialists?.setOnClickListener { showSpecialists() }
        bBuy?.setOnClickListener { viewModel.onBuyClicked() }

        vgContent?.background = GradientDrawable()
            .apply {
                setColor(requireContext().getColorCompat(android.R.color.white))
                cornerRadii = DrawableCornerRadius(16, 16).getArray(requireContext())
            }

        appbarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val offset = abs(verticalOffset) / (collapsingToolbar?.height?.toFloat() ?: 1f)

            tvTitle?.layoutParams = (tvTitle?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                marginStart = (dp(16, context) + dp(56, context) * offset).toInt()
                topMargin = (dp(24, context) - dp(8, context) * offset).toInt()
            }
            tvBadge?.layoutParams = (tvBadge?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                topMargin = (dp(16, context) - dp(4, context) * offset).toInt()
            }

            // TextView.setTextSize(float) uses sp, so the title shrinks by at most about 1 sp over
            // the collapse.
            tvTitle?.setTextSize(24f - offset)

            // Only full collapse shows the toolbar title and badge and switches to light status
            // bar icons; any partial offset restores the large title and badge and the dark icons.
            when {
                offset >= 1f -> {
                    tvTitle?.invisible()
                    tvBadge?.invisible()
                    tvToolbarTitle?.visible()
                    tvToolbarBadge?.visible()
                    changeStatusBarColor(true)
                }
                else -> {
                    tvTitle?.visible()
                    tvBadge?.visible()
                    tvToolbarTitle?.gone()
                    tvToolbarBadge?.gone()
                    // This is overwritten below by setBackgroundColor(newColor) in the same
                    // callback.
                    vgToolbar?.background = null
                    changeStatusBarColor(false)
                }
            }

            // The white that changeStatusBarColor(false) set above is replaced here at once, so
            // the status bar color always follows the blend; the boolean call only matters for the
            // icon flag.
            val newColor = androidx.core.graphics.ColorUtils.blendARGB(colorTransparent, colorLead2, offset)
            changeStatusBarColor(newColor)
            bBack?.setTintColor(androidx.core.graphics.ColorUtils.blendARGB(colorWhite, colorCoal1, offset))
            vgToolbar?.setBackgroundColor(newColor)
            tvTitle?.setTextColor(androidx.core.graphics.ColorUtils.blendARGB(colorPolar6, colorWhite, offset))
        })

        // Loading hides the card behind the loader; Content fills the card and then reveals it.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> showProductsContent(false)
                is ScreenState.Content -> refreshProducts(state.item)
            }
        }

        // Each event opens the next step of the purchase or document flow; see the matching
        // private methods below.
        observe(viewModel.screenEvent) {
            when (it) {
                is ScreenEvent.Login -> showLoginScreen()
                is ScreenEvent.SelectMedcards -> showSelectEmcForProduct(it.productId)
                is ScreenEvent.BankCard -> showSelectBankCard(it.emc)
                is ScreenEvent.Close -> screenClose()
                is ScreenEvent.Document -> showDocument(it.id, it.title)
                is ScreenEvent.Documents -> showScreenDocuments(it.partnerId)
            }
        }

        observe(viewModel.setBuyProductLoaderVisibility) { isVisible ->
            setBuyProductLoaderVisibility(isVisible)
        }
    }

    private fun changeStatusBarColor(color: Int) {
        activity?.window?.statusBarColor = color
    }

    /**
     * Does nothing below API 23. true clears every systemUiVisibility flag, which drops the light
     * status bar flag and gives light icons over the dark collapsed color. false adds that flag
     * and paints the bar white.
     */
    private fun changeStatusBarColor(value: Boolean) {
        // TODO вынести в базовый класс
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (value) {
                activity?.window?.decorView?.systemUiVisibility = 0
            } else {
                activity?.window?.decorView?.systemUiVisibility =
                    activity?.window?.decorView?.systemUiVisibility!! or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                activity?.window?.statusBarColor = Color.WHITE
            }
        }
    }

    /**
     * The image is loaded only when the product has a URL, so an image preloaded from the
     * arguments stays if the product has none.
     */
    private fun refreshProducts(product: ProductPresModel) {
        if (product.imageUrl != null) {
            ivImage?.let { image ->
                GlideApp.with(image)
                    .load(product.imageUrl)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(dp(8, image.context))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(image)
            }
        }
        tvTitle?.text = product.title
        tvToolbarTitle?.text = product.title

        // The badge is shown only when it exists and has non-empty text; a null badge or empty
        // text hides it. The toolbar badge below follows the same rule.
        tvBadge?.apply {
            product.badge?.let {
                when {
                    it.text.isNotEmpty() -> {
                        text = it.text
                        background = GradientDrawable()
                            .apply {
                                setColor(it.backgroundColor)
                                cornerRadius = dp(4, context).toFloat()
                            }
                        visible()
                    }
                    else -> gone()
                }
            } ?: kotlin.run { gone() }
        }

        tvToolbarBadge?.apply {
            product.badge?.let {
                when {
                    it.text.isNotEmpty() -> {
                        text = it.text
                        background = GradientDrawable()
                            .apply {
                                setColor(it.backgroundColor)
                                cornerRadius = dp(4, context).toFloat()
                            }
                        visible()
                    }
                    else -> gone()
                }
            } ?: kotlin.run { gone() }
        }

        tvDuration?.text = product.duration
        tvDescription?.setHtmlText(product.description)
        tvPrice?.text = product.price
        tvOldPrice?.apply {
            text = product.oldPrice
            // The struck-through old price is hidden when it is null or blank.
            goneIf(product.oldPrice.isNullOrBlank())
        }
        tvPriceAdditionalInfo?.text = product.priceAdditionalInfo
        bBuy?.text = product.buyText
        // Both dividers and the specialists button appear only together, when the product has
        // specialists.
        vDescriptionDivider?.goneIf(!product.hasSpecialists)
        bSpecialists?.goneIf(!product.hasSpecialists)
        vSpecialistsDivider?.goneIf(!product.hasSpecialists)

        // Called last, so the content fades in only after every field is filled.
        showProductsContent(true)
    }

    /**
     * Swaps the loader and both content groups with 150 ms fades; true reveals content, false
     * shows the loader.
     */
    private fun showProductsContent(needShow: Boolean) {
        goneAndShowAnimation(
            goneViews = if (needShow) listOf(pbContent) else listOf(vgLayoutContent, vgLayoutBottom),
            visibleViews = if (needShow) listOf(vgLayoutContent, vgLayoutBottom) else listOf(pbContent),
            goneDuration = 150,
            visibleDuration = 150
        )
    }

    /**
     * Swaps the buy button with its loader: true hides the button and shows the loader, and false
     * does the reverse.
     */
    private fun setBuyProductLoaderVisibility(isVisible: Boolean, onAnimationCompleted: () -> Unit = {}) {
        goneAndShowAnimation(
            goneViews = listOf(if (isVisible) bBuy else pbBuyProduct),
            visibleViews = listOf(if (isVisible) pbBuyProduct else bBuy),
            goneDuration = 150,
            visibleDuration = 150,
            onAnimationEndCallback = onAnimationCompleted
        )
    }

    /**
     * Uses the same center crop, 8 dp corners and cross-fade as refreshProducts, so a later load
     * looks the same as the preloaded image.
     */
    private fun preloadImage(imageUrl: String?) {
        imageUrl?.let { url ->
            ivImage?.let { image ->
                GlideApp.with(image)
                    .load(url)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(dp(8, image.context))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(image)
            }
        }
    }

    private fun TextView.customTextView(part1: String, part2: String) {
        // Text is "part1 part2" with one space. The span covers exactly part2: for part1 "A" and
        // part2 "BC" the text is "A BC" (length 4), and the span runs from 4 - 2 = 2 to 4.
        val offerProgram = SpannableStringBuilder("$part1 ").apply {
            append(part2)
            setSpan(object : ClickableSpan() {
                // Draws the link without an underline, in the theme's LEAD2 color, or in the
                // lead_2 resource color when the theme has none.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = themeRepository
                        .findColor(ColorCodes.LEAD2, requireContext().getColorCompat(R.color.lead_2))
                }

                override fun onClick(p0: View) {
                    // Asks the view model for the offer and program document types together, as
                    // one comma-joined string.
                    viewModel.showScreenDocument("${ProductDocumentsType.OFFER.value},${ProductDocumentsType.PROGRAM.value}")
                }
            }, this.length - part2.length, length, 0)
        }
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        movementMethod = LinkMovementMethod.getInstance()
        setText(offerProgram, TextView.BufferType.SPANNABLE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Puts back the light status bar icons and white bar color that the collapsed header may
        // have changed on the shared activity window.
        changeStatusBarColor(false)
    }


    private fun showLoginScreen() {
        screensManager.showScreen(LoginPhoneScreen.newInstance(true))
    }

    private fun showSelectEmcForProduct(productId: Long) {
        screensManager.showScreen(
            SelectMedcardsForProductScreen.newInstanceForProduct(productId)
                .apply {
                    // The chosen cards go back to the view model, which is expected to continue
                    // the flow with a BankCard event.
                    onEmcSelected = {
                        viewModel.emcSelected(it)
                    }
                }
        )
    }

    private fun showSpecialists() {
        // Does nothing when productId is null.
        productId?.let { screensManager.showScreen(ProductSpecialistsScreen.newInstance(it)) }
    }

    private fun showSelectBankCard(listEmc: List<Long>) {
        screensManager.showScreen(
            SelectBankCardScreen.newInstance(PriceSource.PRODUCT, productId).apply {
                // The bank card screen is closed before buying starts. The card list comes from
                // the BankCard event that opened this screen, and nothing is bought when productId
                // is null.
                onNextClickedAction = { bankCardId, promoCode ->
                    screensManager.closeTopScreen()
                    productId?.let {
                        viewModel.buyProduct(
                            productId = it,
                            bankCardId = bankCardId,
                            promoCode = promoCode,
                            emcIdList = listEmc
                        )
                    }
                }
            }
        )
    }

    private fun screenClose() {
        // Removes every screen above MainScreen, this card included, and then shows the purchase
        // popup on top.
        screensManager.closeUntil(MainScreen::class.java)
        screensManager.showScreen(ProductBoughtPopup())
    }

    private fun showDocument(id: String, title: String) {
        screensManager.showScreen(DocumentDetailsScreen.newInstance(id, title))
    }

    private fun showScreenDocuments(partnerId: Long) {
        screensManager.showScreen(
            DocumentsScreen.typeOfferOrProgram(
                productId,
                partnerId,
                "${ProductDocumentsType.OFFER.value},${ProductDocumentsType.PROGRAM.value}",
                DocumentsSource.PRODUCT.value
            )
        )
    }

    companion object {
        private const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"
        private const val ARG_IMAGE_URL = "ARG_IMAGE_URL"

        fun newInstance(productId: Long, imageUrl: String?): ProductCardScreen {
            val productCardScreen = ProductCardScreen()
            // A freshly built fragment has no arguments, so a new Bundle is always created here.
            // The image key is left out when imageUrl is null, which makes initView skip
            // preloading.
            productCardScreen.arguments = productCardScreen.arguments ?: Bundle().apply {
                putLong(ARG_PRODUCT_ID, productId)
                imageUrl?.let { putString(ARG_IMAGE_URL, it) }
            }
            return productCardScreen
        }
    }
}
