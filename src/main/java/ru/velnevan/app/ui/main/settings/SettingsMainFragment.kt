/*
 * Shows the settings and profile screen, fills it from a view model, and sends each tap to the
 * matching screen, popup or view model call. initView runs first: FindViewsDelegate fills the
 * nullable view fields, so every later access goes through safe calls. Then click handlers,
 * visibility from FlavorsProvider and observers of the view model's LiveData-style streams are
 * wired up. Each Content state runs screenContent, which refreshes profile, products, partner,
 * medcards, region and newsletter in turn and then recolours the avatar ovals. Loading and Content
 * states swap the full-screen loader and the content group with a short animation.
 */
package ru.velnevan.app.ui.main.settings

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.ui.about_us.AboutUsScreen
import ru.velnevan.app.ui.activate_product.ActivateProductScreen
import ru.velnevan.app.ui.bank_cards.BankCardsScreen
import ru.velnevan.app.ui.change_email.ChangeEmailScreen
import ru.velnevan.app.ui.change_phone_number.ChangeNumberScreen
import ru.velnevan.app.ui.debug.select_host.SelectHostDebugScreen
import ru.velnevan.app.ui.main.files.FilesMainScreen
import ru.velnevan.app.ui.main.medcard.MedcardScreen
import ru.velnevan.app.ui.main.medcards.MedcardsScreen
import ru.velnevan.app.ui.product.ProductScreen
import ru.velnevan.app.ui.select_partner.SelectPartnerPopup
import ru.velnevan.app.ui.select_timezone_region.SelectTimezoneRegionScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.addOnStartListener
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.tuneVertical

/**
 * Screen built on MvvmScreen with the settings layout; its views are reached only through the
 * nullable fields below, which stay null until initView has run the delegate.
 */
class SettingsMainFragment : MvvmScreen<ViewModel>(R.layout.f_main_settings) {

    /**
     * Resolved lazily through Koin; it decides whether the about-us rows show and which medcard
     * screen opens.
     */
    private val flavorsProvider by inject<FlavorsProvider>()

    override val viewModel by viewModel<ViewModel>()

    /**
     * Given this fragment so it can assign the public view fields below from the inflated layout.
     */
    private val findViewsDelegate = FindViewsDelegate(this)

    /**
     * Each view field is public and mutable because FindViewsDelegate assigns them from outside
     * the class; any of them may stay null, so callers always use safe calls.
     */
    var tvToolbarTitle: TextView? = null

    var vgContent: ViewGroup? = null

    var tvProductsTitle: TextView? = null

    var rvProductList: RecyclerView? = null

    var llClinics: LinearLayout? = null

    var ivClinicIcon: ImageView? = null

    var tvClinicName: TextView? = null

    var vgClinic: ViewGroup? = null

    var tvPhone: TextView? = null

    var vgPhone: ViewGroup? = null

    var tvNumber: TextView? = null

    var tvEmail: TextView? = null

    var vgEmail: ViewGroup? = null

    var tvMedcardName: TextView? = null

    var tvAllMedcards: TextView? = null

    var vgIconOneWrapper: ViewGroup? = null

    var vgAboutUs: ViewGroup? = null

    var vAboutUsTitle: View? = null

    var ivPhotoOne: ImageView? = null

    var ivPhotoOnePlaceholder: ImageView? = null

    var vgOneWrapper: ViewGroup? = null

    var vgIconTwoWrapper: ViewGroup? = null

    var ivPhotoTwo: ImageView? = null

    var ivPhotoTwoPlaceholder: ImageView? = null

    var vgTwoWrapper: ViewGroup? = null

    var vgIconThreeWrapper: ViewGroup? = null

    var ivPhotoThree: ImageView? = null

    var ivPhotoThreePlaceholder: ImageView? = null

    var vgThreeWrapper: ViewGroup? = null

    var vgIconFourWrapper: ViewGroup? = null

    var ivPhotoFour: ImageView? = null

    var ivPhotoFourPlaceholder: ImageView? = null

    var vgFourWrapper: ViewGroup? = null

    var vgNumberWrapper: ViewGroup? = null

    var vgIconNumberWrapper: ViewGroup? = null

    var vgBankCards: ViewGroup? = null

    var tvPaymentsTitle: TextView? = null

    var swNewsletter: SwitchButton? = null

    var tvNewsletterTitle: TextView? = null

    var vgNewsletter: ViewGroup? = null

    var vgSupport: ViewGroup? = null

    var vgDebug: ViewGroup? = null

    var tvHost: TextView? = null

    var vgHost: ViewGroup? = null

    var bLogout: ImageView? = null

    var tvApplicationVersion: TextView? = null

    var vgMedcars: ViewGroup? = null

    var vFullScreenLoader: View? = null

    var vgRegion: ViewGroup? = null

    var tvRegion: TextView? = null

    var vgFiles: ViewGroup? = null

    /**
     * One adapter instance is kept for the fragment's life and rebound on each content refresh;
     * its two callbacks open either a product or the activation screen.
     */
    private val productItemsAdapter = ProductItemsAdapter().apply {
        // Passes both the product id and its optional order id; a null orderId is forwarded
        // unchanged to ProductScreen.newInstance.
        onProductClicked = {
            showProductScreen(it.id, it.orderId)
        }
        onAddProductClicked = {
            showActivateProductScreen()
        }
    }

    /**
     * Must start by finding views, since every statement after it reads fields that are null until
     * findViewsByIds fills them.
     */
    override fun initView(view: View) {
        findViewsDelegate.findViewsByIds(view)

        tvToolbarTitle?.apply {
            // The title fades in only when it is not already visible. The animated value goes from
            // 0 to 1 over 450 ms: alpha follows it, and translationX is 16dp times (1 − value), so
            // at 0.5 the title is half opaque and 8dp to the right, and it settles at 0.
            if (visibility != View.VISIBLE) {
                ValueAnimator.ofFloat(0f, 1f).apply {
                    addUpdateListener {
                        tvToolbarTitle?.alpha = it.animatedValue as Float
                        tvToolbarTitle?.translationX = 16.dp(context) * (1 - it.animatedValue as Float)
                    }
                    addOnStartListener {
                        // Alpha is zeroed before the view becomes visible so it does not flash at
                        // full opacity before the first update frame.
                        alpha = 0f
                        visible()
                    }
                    interpolator = DecelerateInterpolator()
                    duration = 450
                    start()
                }
            }
        }

        // The logout and support actions go through the view model; every other row below opens a
        // screen straight from this fragment.
        bLogout?.setOnClickListener {
            viewModel.startLogout()
        }

        vgSupport?.setOnClickListener {
            viewModel.showSupportScreen()
        }

        vgAboutUs?.setOnClickListener {
            showAboutUsScreen()
        }

        vgBankCards?.setOnClickListener {
            showBankCardsScreen()
        }

        vgPhone?.setOnClickListener { changeUserPhone() }
        vgEmail?.setOnClickListener { changeUserEmail() }
        vgFiles?.setOnClickListener { showFiles() }

        vgRegion?.setOnClickListener { changeRegion() }

        vgMedcars?.setOnClickListener { showMedcardsScreen() }

        vgHost?.setOnClickListener { changeHost() }

        // Both the section title and the row follow the same flavour flag, so the title never
        // shows over an empty section.
        vAboutUsTitle?.goneIf(flavorsProvider.isAboutUsVisible.not())
        vgAboutUs?.goneIf(flavorsProvider.isAboutUsVisible.not())

        // Set after the listeners, because setOnClickListener marks a view clickable; this turns
        // that back off for the phone and email rows.
        vgPhone?.isClickable = false
        vgEmail?.isClickable = false

        // The debug group is hidden whatever the flavour or build.
        vgDebug?.goneIf(true)

        // On Content, the views are filled before the loader is swapped out, so the content group
        // appears already populated.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> handleScreenStateLoading(true)
                is ScreenState.Content -> {
                    screenContent(it.item)
                    handleScreenStateLoading(false)
                }
            }
        }
        // Each of these streams drives one part of the screen on its own, apart from the Content
        // state.
        observe(viewModel.setPaymentsBlockVisibility, ::setPaymentsBlockVisibility)
        observe(viewModel.setProductsBlockVisibility, ::setProductsBlockVisibility)
        observe(viewModel.setClinicsBlockVisibility, ::setClinicsBlockVisibility)
        observe(viewModel.setNewsAgreementsHidden, ::setNewsAgreementsHidden)
        observe(viewModel.refreshCurrentHost, ::refreshCurrentHost)
        observe(viewModel.refreshRegion, ::refreshRegion)


        observe(viewModel.refreshAppVersionView, ::refreshAppVersionView)
    }

    /**
     * Four avatar slots each get an outer LEAD1 oval, an inner COLOR4 oval and a LEAD2 tint on the
     * placeholder icon; the "+N" counter gets the same two ovals with no tint. Each drawable is
     * built from its own view's context, so a null view is skipped.
     */
    private fun setApplyTheme() {
        vgIconOneWrapper?.background =
            vgIconOneWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.LEAD1) }
        vgOneWrapper?.background = vgOneWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.COLOR4) }
        ivPhotoOnePlaceholder?.setTintColor(
            ivPhotoOnePlaceholder?.context?.let {
                ColorUtils.findColor(
                    it,
                    ColorCodes.LEAD2
                )
            }
        )
        vgIconTwoWrapper?.background =
            vgIconTwoWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.LEAD1) }
        vgTwoWrapper?.background = vgTwoWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.COLOR4) }
        ivPhotoTwoPlaceholder?.setTintColor(
            ivPhotoTwoPlaceholder?.context?.let {
                ColorUtils.findColor(
                    it,
                    ColorCodes.LEAD2
                )
            }
        )
        vgIconThreeWrapper?.background =
            vgIconThreeWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.LEAD1) }
        vgThreeWrapper?.background = vgThreeWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.COLOR4) }
        ivPhotoThreePlaceholder?.setTintColor(
            ivPhotoThreePlaceholder?.context?.let {
                ColorUtils.findColor(
                    it,
                    ColorCodes.LEAD2
                )
            }
        )
        vgIconFourWrapper?.background =
            vgIconFourWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.LEAD1) }
        vgFourWrapper?.background = vgFourWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.COLOR4) }
        ivPhotoFourPlaceholder?.setTintColor(
            ivPhotoFourPlaceholder?.context?.let {
                ColorUtils.findColor(
                    it,
                    ColorCodes.LEAD2
                )
            }
        )
        vgIconNumberWrapper?.background =
            vgIconNumberWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.LEAD1) }
        vgNumberWrapper?.background =
            vgNumberWrapper?.context?.let { ColorUtils.drawableOval(it, ColorCodes.COLOR4) }
    }

    /**
     * Order matters only at the end: the theme pass runs after the medcard slots have been shown
     * or hidden.
     */
    private fun screenContent(data: ProfilePresModel) {
        refreshProfileInfo(data.profileBlock)
        refreshProfileProducts(data.productItems)
        refreshProfilePartner(data.partner)
        refreshMedcard(data.medcards)
        refreshRegion(data.timezone)
        refreshSwitchNewsletter(data.newsletter)
        setApplyTheme()
    }

    private fun refreshProfileInfo(data: ProfilePresModel.ProfileBlock) {
        tvPhone?.text = data.phone
        tvEmail?.text = data.email
        // Re-attaches the shared adapter to the list on every content emission, not only the
        // first.
        rvProductList?.tuneVertical(productItemsAdapter)
    }

    private fun refreshProfileProducts(data: List<ProfilePresModel.ProductListItem>) {
        productItemsAdapter.setData(data)
    }

    /**
     * A null partner leaves the icon and name as they were, but the click handler is attached
     * either way, so the clinic row always opens partner selection.
     */
    private fun refreshProfilePartner(data: ProfilePresModel.PartnerBlock?) {
        data?.let {
            // With an avatar, Glide loads a 48dp circle-cropped image and shows the clinic
            // placeholder while loading, on error and for a null model; without one the icon is
            // cleared to empty.
            if (it.avatar != null) {
                ivClinicIcon?.let { view ->
                    GlideApp.with(view.context)
                        .load(it.avatar)
                        .override(48.dp(view.context))
                        .circleCrop()
                        .placeholder(R.drawable.placeholder_clinic_icon)
                        .error(R.drawable.placeholder_clinic_icon)
                        .fallback(R.drawable.placeholder_clinic_icon)
                        .into(view)
                }
            } else {
                ivClinicIcon?.setImageDrawable(null)
            }
        }
        data?.let {
            tvClinicName?.text = it.name
        }
        vgClinic?.setOnClickListener { changePartner() }
    }

    private fun refreshAppVersionView(version: String) {
        tvApplicationVersion?.text = version
    }

    /**
     * Resets the avatar row first, because each emission may carry fewer medcards than the last
     * and stale slots would otherwise stay visible. vgOneWrapper is not among the hidden views, so
     * the first slot stays visible even for an empty list.
     */
    private fun refreshMedcard(data: List<ProfilePresModel.Medcard>) {
        hideWrapperMedcard()

        tvMedcardName?.apply {
            // An empty list gives an empty name rather than a crash from first().
            text = data.takeIf { it.isNotEmpty() }?.first()?.name.orEmpty()
        }
        // More than one card shows the "all medcards" label in place of the single name; an empty
        // or one-item list shows the name view.
        if (data.size > 1) {
            tvAllMedcards?.visible()
        } else {
            tvMedcardName?.visible()
        }

        // The first four medcards get their own avatar, the rest collapse into a "+N" counter
        for (i in 0..data.size - 1) {
            // Indexes 0 to 3 fill slots one to four. From index 4 on, the counter replaces the
            // fourth slot and shows size − 3. With six cards: three avatars and "+3". With exactly
            // four: four avatars and no counter. With five: three avatars and "+2". An empty list
            // runs no iterations.
            when (i) {
                0 -> setPhotoFirstMedcard(data[i])
                1 -> setPhotoSecondMedcard(data[i])
                2 -> setPhotoThirdMedcard(data[i])
                3 -> setPhotoFourthMedcard(data[i])
                in 4..100 -> setNumberMedcard((data.size - 3).toString())
            }
        }
    }

    private fun hideWrapperMedcard() {
        vgTwoWrapper?.gone()
        vgThreeWrapper?.gone()
        vgFourWrapper?.gone()
        vgNumberWrapper?.gone()
        tvMedcardName?.gone()
        tvAllMedcards?.gone()
    }

    /**
     * The placeholder sits under the photo view; clearing the photo before loading keeps a
     * previous card's avatar from lingering when this card has none. The first slot, unlike the
     * others, is never made visible here.
     */
    private fun setPhotoFirstMedcard(data: ProfilePresModel.Medcard) {
        ivPhotoOne?.apply {
            ivPhotoOnePlaceholder?.setImageResource(data.avatarPlaceholderResId)
            setImageDrawable(null)
            if (data.avatar != null) {
                GlideApp.with(context)
                    .load(data.avatar)
                    .override(40.dp(context))
                    .circleCrop()
                    .into(this)
            }
        }
    }

    /**
     * Same 40dp circle-crop load as the first slot, then it shows the second wrapper that
     * hideWrapperMedcard hid.
     */
    private fun setPhotoSecondMedcard(data: ProfilePresModel.Medcard) {
        ivPhotoTwo?.apply {
            ivPhotoTwoPlaceholder?.setImageResource(data.avatarPlaceholderResId)
            setImageDrawable(null)
            if (data.avatar != null) {
                GlideApp.with(context)
                    .load(data.avatar)
                    .override(40.dp(context))
                    .circleCrop()
                    .into(this)
            }

        }
        vgTwoWrapper?.visible()
    }

    private fun setPhotoThirdMedcard(data: ProfilePresModel.Medcard) {
        ivPhotoThree?.apply {
            ivPhotoThreePlaceholder?.setImageResource(data.avatarPlaceholderResId)
            setImageDrawable(null)
            if (data.avatar != null) {
                GlideApp.with(context)
                    .load(data.avatar)
                    .override(40.dp(context))
                    .circleCrop()
                    .into(this)
            }
        }
        vgThreeWrapper?.visible()
    }

    private fun setPhotoFourthMedcard(data: ProfilePresModel.Medcard) {
        ivPhotoFour?.apply {
            ivPhotoFourPlaceholder?.setImageResource(data.avatarPlaceholderResId)
            setImageDrawable(null)
            if (data.avatar != null) {
                GlideApp.with(context)
                    .load(data.avatar)
                    .override(40.dp(context))
                    .circleCrop()
                    .into(this)
            }
        }
        vgFourWrapper?.visible()
    }

    /**
     * Hides the fourth avatar so the counter takes its place; it may run several times in one
     * refresh, each time with the same text.
     */
    private fun setNumberMedcard(data: String) {
        tvNumber?.text = "+$data"
        vgFourWrapper?.gone()
        vgNumberWrapper?.visible()
    }

    /**
     * Title and content of each block are toggled together so no heading is left over an empty
     * section.
     */
    private fun setPaymentsBlockVisibility(visible: Boolean) {
        tvPaymentsTitle?.goneIf(visible.not())
        vgBankCards?.goneIf(visible.not())
    }

    private fun setClinicsBlockVisibility(visible: Boolean) {
        llClinics?.goneIf(visible.not())
    }

    private fun setProductsBlockVisibility(visible: Boolean) {
        tvProductsTitle?.goneIf(visible.not())
        rvProductList?.goneIf(visible.not())
    }

    /**
     * true fades the content out and the loader in, false does the reverse; both timing arguments
     * are 150.
     */
    private fun handleScreenStateLoading(value: Boolean) {
        goneAndShowAnimation(
            listOf(if (value) vgContent else vFullScreenLoader),
            listOf(if (value) vFullScreenLoader else vgContent),
            150,
            150
        )
    }

    private fun refreshCurrentHost(host: String) {
        tvHost?.text = host
    }

    private fun refreshRegion(region: ProfilePresModel.CurrentTimezone) {
        tvRegion?.text = region.name
    }

    private fun setNewsAgreementsHidden(hidden: Boolean) {
        vgNewsletter?.goneIf(hidden)
        tvNewsletterTitle?.goneIf(hidden)
    }

    /**
     * The checked state is set before this call's listener is attached; on the first emission no
     * listener exists yet, so that assignment is not reported to the view model. Later user
     * toggles go to setNewslatter.
     */
    private fun refreshSwitchNewsletter(value: ProfilePresModel.Newsletter) {
        swNewsletter?.isChecked = value.isEnable
        swNewsletter?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setNewslatter(isChecked)
        }
    }

    private fun showAboutUsScreen() {
        screensManager.showScreen(AboutUsScreen())
    }

    private fun showBankCardsScreen() {
        // The analytics event is sent before navigation, so it is recorded even if the screen is
        // not shown.
        AnalyticalService.trackEvent(MetricType.CARDS.value)
        screensManager.showScreen(BankCardsScreen())
    }

    private fun changeUserPhone() {
        screensManager.showScreen(ChangeNumberScreen())

    }

    private fun changeUserEmail() {
        screensManager.showScreen(ChangeEmailScreen())
    }

    private fun showFiles() {
        AnalyticalService.trackEvent(MetricType.FILES.value)
        // Opens the files screen with a true flag and logs the files metric first.
        screensManager.showScreen(FilesMainScreen.newInstance(true))
    }

    private fun changeRegion() {
        screensManager.showScreen(SelectTimezoneRegionScreen())
    }

    private fun changePartner() {
        screensManager.showScreen(SelectPartnerPopup())
    }

    private fun changeHost() {
        screensManager.showScreen(SelectHostDebugScreen())
    }

    private fun showProductScreen(productId: Long, orderId: Long?) {
        screensManager.showScreen(
            ProductScreen.newInstance(productId, orderId)
        )
    }

    private fun showMedcardsScreen() {
        // The OMS flavour opens a single-medcard screen; franchise and doctor-near open the
        // medcard list.
        when (flavorsProvider.getFlavor()) {
            Flavor.OMS -> screensManager.showScreen(MedcardScreen.newInstance())
            Flavor.FRANCHISE -> screensManager.showScreen(MedcardsScreen())
            Flavor.DOCTOR_NEAR -> screensManager.showScreen(MedcardsScreen())
        }
    }

    private fun showActivateProductScreen() {
        screensManager.showScreen(ActivateProductScreen())
    }
}
