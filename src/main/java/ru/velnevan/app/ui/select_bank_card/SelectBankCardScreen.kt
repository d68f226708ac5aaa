/*
 * Shows a bank card list with a price, an optional old price, a promo code button and a next
 * button, and hands every tap to a Presenter. newInstance packs the optional inputs into the
 * fragment arguments, and the lazily built presenter reads them back on first access. initView
 * binds the views and wires the listeners. The presenter then drives the screen through the View
 * methods implemented below. The host reacts through onBackPressed and onNextClickedAction, and
 * the latter is kept on the presenter itself.
 */
package ru.velnevan.app.ui.select_bank_card

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setCrossLineEnabled
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.recycler_view_decorations.MarginBottomListDecoration
import ru.velnevan.app.utils.recycler_view_decorations.MarginTopListDecoration
import ru.velnevan.app.views.LoaderDrView

class SelectBankCardScreen : MvpFragment<Presenter>(), View {

    companion object {
        private const val ARG_PRICE_SOURCE = "ARG_PRICE_SOURCE"
        private const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"
        private const val ARG_ORDER_ID = "ARG_ORDER_ID"
        private const val ARG_LIB_ID = "ARG_LIB_ID"

        /**
         * Each argument is written only when it is non-null, so an absent value leaves no key in
         * the Bundle. A fresh fragment has no arguments, so the new Bundle is the one used here.
         */
        fun newInstance(
                priceSource: PriceSource? = null,
                productId: Long? = null,
                orderId: String? = null,
                labId: Long? = null): SelectBankCardScreen {

            return SelectBankCardScreen().apply {
                arguments = arguments ?: Bundle().apply {
                    priceSource?.let { putString(ARG_PRICE_SOURCE, it.name) }
                    productId?.let { putLong(ARG_PRODUCT_ID, it) }
                    orderId?.let { putString(ARG_ORDER_ID, it) }
                    labId?.let { putLong(ARG_LIB_ID, it) }
                }
            }
        }
    }

    /**
     * Built on first access from the arguments, and a missing price source falls back to ORDER.
     * Because getLong yields 0 for an absent key, takeIf turns 0 or negatives into null; for
     * example, no product id gives productId = null.
     */
    override val presenter by lazy {
        val priceSource = arguments?.getString(ARG_PRICE_SOURCE, null)
                ?.let { PriceSource.valueOf(it) }
                ?: PriceSource.ORDER
        Presenter(
                this,
                priceSource,
                productId = arguments?.getLong(ARG_PRODUCT_ID)?.takeIf { it > 0 },
                orderId = arguments?.getString(ARG_ORDER_ID, null),
                labId = arguments?.getLong(ARG_LIB_ID)?.takeIf { it > 0 }
        )
    }

    override val layout = R.layout.s_select_bank_card

    var onBackPressed: () -> Unit = {}
    /**
     * Stored on the presenter rather than on the fragment, so reading or setting it creates the
     * presenter, which needs the arguments to be in place already.
     */
    var onNextClickedAction: (bankCardId: Long, promoCode: String?) -> Unit
        get() = presenter.onNextClickedAction
        set(value) {
            presenter.onNextClickedAction = value
        }

    private var tvOldPrice: TextView? = null
    private var bBack: ImageView? = null
    private var rvBankCards: RecyclerView? = null
    private var bEnterPromoCode: TextView? = null
    private var bNext: TextView? = null
    private var vgFullScreenLoader: ViewGroup? = null
    private var tvPrice: TextView? = null
    private var vgPriceContainer: ViewGroup? = null
    private var pbPriceLoader: LoaderDrView? = null

    /**
     * Created on first use, and card taps pass only the card id to the presenter.
     */
    private val bankCardRecyclerViewAdapter: BankCardRecyclerViewAdapter by lazy {
        BankCardRecyclerViewAdapter().apply {
            onBankCardClicked = { presenter.onBankCardClicked(it.id) }
            onAddBankCardClicked = { presenter.onAddBankCardClicked() }
        }
    }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        //Find view
        tvOldPrice = view.findViewById(R.id.tvOldPrice)
        bBack = view.findViewById(R.id.bBack)
        rvBankCards = view.findViewById(R.id.rvBankCards)
        bEnterPromoCode = view.findViewById(R.id.bEnterPromoCode)
        bNext = view.findViewById(R.id.bNext)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)
        tvPrice = view.findViewById(R.id.tvPrice)
        vgPriceContainer = view.findViewById(R.id.vgPriceContainer)
        pbPriceLoader = view.findViewById(R.id.pbPriceLoader)

        tvOldPrice?.setCrossLineEnabled(true)

        // The host callback runs before the presenter closes the screen.
        bBack?.setOnClickListener {
            onBackPressed.invoke()
            presenter.closeScreen()
        }

        rvBankCards?.let {
            it.tuneVertical(bankCardRecyclerViewAdapter)

            // The two decorations add an 8 dp margin above and below the items.
            it.addItemDecoration(MarginTopListDecoration(8.dp(it.context)))
            it.addItemDecoration(MarginBottomListDecoration(8.dp(it.context)))
        }

        //Listeners
        bEnterPromoCode?.setOnClickListener { presenter.onEnterPromoCodeClicked() }
        bNext?.setOnClickListener { presenter.onNextClicked() }
    }

    /**
     * Sets themed backgrounds for the two action buttons. Before initView has run, the null views
     * are skipped by the safe calls.
     */
    override fun applyTheme() {
        bNext?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        bEnterPromoCode?.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
    }

    /**
     * Fades the full-screen loader in or out and calls onAnimationEnd when the animation finishes.
     */
    override fun setBankCardsLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit) {
        if (visible) {
            showAnimation(listOf(vgFullScreenLoader), onAnimationEndCallback = onAnimationEnd)
        } else {
            goneAnimation(listOf(vgFullScreenLoader), onAnimationEndCallback = onAnimationEnd)
        }
    }

    override fun refreshBankCard(items: List<SelectBankCardListItem>) {
        bankCardRecyclerViewAdapter.setData(items)
    }

    override fun setNextButtonEnabledState(enabled: Boolean) {
        bNext?.isEnabled = enabled
    }

    /**
     * A null old price clears and hides tvOldPrice, while the current price is always set.
     */
    override fun refreshPrice(oldPrice: String?, price: String) {
        tvOldPrice?.let {
            it.text = oldPrice
            it.goneIf(oldPrice == null)
        }

        tvPrice?.text = price
    }

    /**
     * Swaps the price block and its loader: visible = true hides vgPriceContainer and shows
     * pbPriceLoader, false does the reverse, each over 150 ms.
     */
    override fun setPriceLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit) {
        goneAndShowAnimation(
                goneViews = listOf<android.view.View?>(if (visible) vgPriceContainer else pbPriceLoader),
                visibleViews = listOf<android.view.View?>(if (visible) pbPriceLoader else vgPriceContainer),
                goneDuration = 150,
                visibleDuration = 150,
                onAnimationEndCallback = onAnimationEnd
        )
    }

    override fun setPromoCodeButtonVisibility(visible: Boolean) {
        // The condition is inverted because goneIf hides the view when its condition holds.
        bEnterPromoCode?.goneIf(!visible)
    }
}
