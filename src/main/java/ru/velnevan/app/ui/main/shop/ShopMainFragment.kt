/*
 * Shows a shop screen with a horizontal category strip and a two-column product grid. Both are
 * driven by a Koin-provided ViewModel that gets an optional preselected category id from the
 * fragment arguments. initView binds the views, sets up pull-to-refresh and a toolbar title
 * fade-in, then observes screen state, one-off events and product-only updates. Loading swaps the
 * lists for a loader, and content fills both lists. Purchase events chain screens: medcard
 * selection, then bank card selection, then the ViewModel's buyProduct, and finally a bought popup
 * once screens are closed back to MainScreen.
 */
package ru.velnevan.app.ui.main.shop

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.screens_manager.ShowScreenSettings
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.shop.productcard.ProductCardScreen
import ru.velnevan.app.ui.product_bought_popup.ProductBoughtPopup
import ru.velnevan.app.ui.select_bank_card.PriceSource
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.ui.select_medcards_for_product.SelectMedcardsForProductScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.addOnStartListener
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView

class ShopMainFragment : MvvmScreen<ViewModel>(R.layout.f_shop) {

    private var rvCategories: ListWidget? = null
    private var srlProducts: SwipeRefreshLayout? = null
    private var tvToolbarTitle: TextView? = null
    private var rvProducts: ListWidget? = null
    private var pbContent: LoaderDrView? = null

    /**
     * Bundle.getLong returns 0 when the key is absent, and newInstance omits the key for a null
     * id, so takeIf maps 0 and negative ids to null. For example, no category gives null and 42
     * stays 42.
     */
    private val preSelectedCategoryId: Long? by lazy {
        arguments?.getLong(ARGUMENT_CATEGORY_ID)?.takeIf { it > 0 }
    }

    /**
     * The id is handed to the ViewModel's Koin definition, so the lazy argument is read when the
     * ViewModel is first created.
     */
    override val viewModel: ViewModel by viewModel {
        parametersOf(preSelectedCategoryId)
    }


    override fun initView(view: View) {
        rvCategories = view.findViewById(R.id.rvCategories)
        srlProducts = view.findViewById(R.id.srlProducts)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        rvProducts = view.findViewById(R.id.rvProducts)
        pbContent = view.findViewById(R.id.pbContent)

        rvCategories?.toHorizontal()

        srlProducts?.let{
            it.setColorSchemeColors(*intArrayOf(ColorUtils.findColor(it.context, ColorCodes.LEAD2)))
            // The product grid fades out at once, before the reload is requested. The spinner is
            // stopped and the grid restored only when the next Content state reaches
            // refreshContent(ContentPresModel).
            it.setOnRefreshListener {
                refreshContent(true)
                viewModel.reloadProductsFromServer()
            }

        }

        tvToolbarTitle?.let {
            // The fade-in runs only when the title starts out not visible; an already visible
            // title is left untouched.
            if (it.visibility == View.VISIBLE) return@let
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    tvToolbarTitle?.alpha = it.animatedValue as Float
                    // The title slides in from 16 dp to the right. At animatedValue 0.5 it sits 8
                    // dp off at half opacity, and at 1 it has no offset and full opacity.
                    tvToolbarTitle?.translationX = (16.dp(context) * (1f - (it.animatedValue as Float)))
                }
                // Alpha is zeroed before the view is made visible, so it does not show at full
                // opacity before the first update.
                addOnStartListener {
                    tvToolbarTitle?.alpha = 0f
                    tvToolbarTitle?.visible()
                }
                interpolator = DecelerateInterpolator()
                duration = 450
                start()
            }
        }

        rvProducts?.toGrid(2)

        viewModel.apply {
            observe(screenState) {
                when (it) {
                    is ScreenState.Loading -> showProductsContent(false)
                    is ScreenState.Content -> refreshContent(it.item)
                }
            }
            observe(screenEvent) {
                when (it) {
                    is ScreenEvent.Product -> showProductCard(it.id, it.imageUrl)
                    is ScreenEvent.BankCard -> showSelectBankCard(it.productId)
                    is ScreenEvent.Login -> showLoginScreen()
                    is ScreenEvent.Close -> screenClose()
                }
            }

            // Replaces only the product list, leaving the categories and the loader state as they
            // are.
            observe(refreshProducts, this@ShopMainFragment::refreshProducts)
        }
    }

    private fun refreshContent(content: ContentPresModel) {
        rvCategories?.setDataHideProgress(content.categories)
        rvProducts?.setDataHideProgress(content.products)

        // If this content answers a pull-to-refresh, the spinner is stopped and the grid is faded
        // back in. Otherwise it is the content after Loading, so the loader gives way to both
        // lists.
        if (srlProducts?.isRefreshing == true) {
            srlProducts?.isRefreshing = false
            refreshContent(false)
        } else {
            showProductsContent(true)
        }
    }

    private fun refreshProducts(products: List<WidgetItem>) {
        rvProducts?.setDataHideProgress(products)
    }

    /**
     * With true, pbContent is hidden and both lists are shown; with false it is the reverse. Both
     * run with 150 ms timings.
     */
    private fun showProductsContent(value: Boolean) {
        goneAndShowAnimation(
                if (value) listOf(pbContent) else listOf(rvCategories, rvProducts),
                if (value) listOf(rvCategories, rvProducts) else listOf(pbContent),
                150, 150
        )
    }

    /**
     * Touches only rvProducts, with 300 ms timings. True hides the grid and false shows it again,
     * leaving the categories and pbContent unchanged.
     */
    private fun refreshContent(value: Boolean) {
        goneAndShowAnimation(
                if (value) listOf(rvProducts) else emptyList(),
                if (value) emptyList() else listOf(rvProducts),
                300, 300
        )
    }

    private fun showProductCard(id: Long, imageUrl: String?) {
        screensManager.showScreen(ProductCardScreen.newInstance(id, imageUrl), ShowScreenSettings(
                ShowScreenSettings.CustomAnimation(
                        R.anim.screen_enter_popup,
                        R.anim.screen_exit_popup,
                        R.anim.screen_enter_popup,
                        R.anim.screen_exit_popup
                )))
        // The event is sent right after the screen is requested, with the product id as a string
        // label.
        AnalyticalService.trackEvent(MetricType.GO_PRODUCT.value, "Product", id.toString())
    }

    private fun showSelectBankCard(id: Long) {
        // Medcards are chosen before the bank card. In the nested lambda `it` is the selected
        // medcard id list, because the inner lambda names its own parameters bankCardId and
        // promoCode.
        showSelectEmcForProduct(id){
            // On Next, the bank card screen, which is then the top screen, is closed before
            // buyProduct receives the product id, bank card id, promo code and medcard ids.
            screensManager.showScreen(SelectBankCardScreen.newInstance(PriceSource.PRODUCT, id).apply {
                onNextClickedAction = { bankCardId, promoCode ->
                    this@ShopMainFragment.screensManager.closeTopScreen()
                    this@ShopMainFragment.viewModel.buyProduct(id, bankCardId, promoCode, it)
                }
            })
        }


    }

    private fun showSelectEmcForProduct(productId: Long, onEmcSelected: (List<Long>) -> Unit){
        screensManager.showScreen(SelectMedcardsForProductScreen.newInstanceForProduct(productId).apply {
            // The selected medcard id list is forwarded unchanged to the caller's callback.
            this.onEmcSelected = { onEmcSelected(it) }
        })
    }

    /**
     * Handles ScreenEvent.Close after a purchase. Screens are closed back to MainScreen first, so
     * the popup is shown afterwards and is not closed along with them.
     */
    private fun screenClose() {
        screensManager.closeUntil(MainScreen::class.java)
        screensManager.showScreen(ProductBoughtPopup())
    }

    private fun showLoginScreen() {
        screensManager.showScreen(LoginPhoneScreen.newInstance(true))
    }

    companion object {
        private const val ARGUMENT_CATEGORY_ID = "ARGUMENT_CATEGORY_ID"

        /**
         * A fresh fragment has no arguments, so a new Bundle is used. A null categoryId leaves the
         * key out, which preSelectedCategoryId then reads as null.
         */
        fun newInstance(categoryId: Long? = null): ShopMainFragment = ShopMainFragment().apply {
            arguments = arguments ?: Bundle().apply {
                if (categoryId != null) {
                    putLong(ARGUMENT_CATEGORY_ID, categoryId)
                }
            }
        }
    }

    class Arguments(val categoryId: Long?)
}
