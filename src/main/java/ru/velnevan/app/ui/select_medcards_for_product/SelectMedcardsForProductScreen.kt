/*
 * Shows a screen where the user ticks medical cards for either a product or an order, with adult
 * cards and child cards in separate lists. The fragment only displays things. initView binds the
 * widgets and sends clicks and checkbox changes to the presenter. The presenter sends back the
 * lists, counters, note, toolbar title, block flags and button state through the View methods. On
 * each list refresh, the fragment writes the list sizes back into the presenter.
 */
package ru.velnevan.app.ui.select_medcards_for_product

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class SelectMedcardsForProductScreen : MvpFragment<Presenter>(), View {

    /**
     * These widget references stay null until initView binds them, so every update uses safe calls
     * and does nothing before binding.
     */
    private var bBack: DrImageView? = null
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var bAdd: DrImageView? = null
    private var vgContent: FrameLayout? = null
    private var vgAdultEmcHeader: LinearLayout? = null
    private var tvAdultEmcCounter: TranslatableTextDrView? = null
    private var rvAdultEmcs: RecyclerView? = null
    private var vgChildEmcHeader: LinearLayout? = null
    private var tvChildEmcCounter: TranslatableTextDrView? = null
    private var rvChildEmcs: RecyclerView? = null
    private var tvNote: TranslatableTextDrView? = null
    private var bNext: TranslatableTextDrView? = null
    private var pbContent: LoaderDrView? = null

    /**
     * The presenter is built on first access, which needs arguments to be set. Each factory stores
     * only one id, and Bundle.getLong returns 0 for a missing key, so a product screen passes
     * orderId 0 and an order screen passes productId 0.
     */
    override val presenter by lazy {
        val productId = requireArguments().getLong(ARG_PRODUCT_ID)
        val orderId = requireArguments().getLong(ARG_ORDER_ID)
        Presenter(this, productId, orderId)
    }

    override val layout = R.layout.s_select_medcards_for_product

    /**
     * Both adapters pass only the card id and its new checked state, so the presenter cannot tell
     * which list the change came from.
     */
    private val adultMedcardsRecyclerViewAdapter by lazy {
        MedcardsRecyclerViewAdapter().apply {
            onEmcCheckChanged = { emcPresModel, isChecked ->
                presenter.onMedcardCheckerChanged(emcPresModel.id, isChecked)
            }
        }
    }
    private val childMedcardsRecyclerViewAdapter by lazy {
        MedcardsRecyclerViewAdapter().apply {
            onEmcCheckChanged = { emcPresModel, isChecked ->
                presenter.onMedcardCheckerChanged(emcPresModel.id, isChecked)
            }
        }
    }


    companion object {
        private const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"
        private const val ARG_ORDER_ID = "ARG_ORDER_ID"

        /**
         * A newly created fragment has no arguments, so the elvis branch builds a bundle that
         * holds only the product id.
         */
        fun newInstanceForProduct(productId: Long): SelectMedcardsForProductScreen {
            val view = SelectMedcardsForProductScreen()
            val args = view.arguments ?: Bundle().apply {
                putLong(ARG_PRODUCT_ID, productId)
            }
            view.arguments = args

            return view
        }

        /**
         * This works like newInstanceForProduct but stores only the order id.
         */
        fun newInstanceForOrder(orderId: Long): SelectMedcardsForProductScreen {
            val view = SelectMedcardsForProductScreen()
            val args = view.arguments ?: Bundle().apply {
                putLong(ARG_ORDER_ID, orderId)
            }
            view.arguments = args

            return view
        }
    }


    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        bAdd = view.findViewById(R.id.bAdd)
        vgContent = view.findViewById(R.id.vgContent)
        vgAdultEmcHeader = view.findViewById(R.id.vgAdultEmcHeader)
        tvAdultEmcCounter = view.findViewById(R.id.tvAdultEmcCounter)
        rvAdultEmcs = view.findViewById(R.id.rvAdultEmcs)
        vgChildEmcHeader = view.findViewById(R.id.vgChildEmcHeader)
        tvChildEmcCounter = view.findViewById(R.id.tvChildEmcCounter)
        rvChildEmcs = view.findViewById(R.id.rvChildEmcs)
        tvNote = view.findViewById(R.id.tvNote)
        bNext = view.findViewById(R.id.bNext)
        pbContent = view.findViewById(R.id.pbContent)

        bBack?.setOnClickListener {
            presenter.closeScreen()
        }

        bAdd?.setOnClickListener {
            presenter.onAddEmcClicked()
        }

        // Attaching the adapters here is what first creates them through their lazy initialisers.
        rvAdultEmcs?.tuneVertical(adultMedcardsRecyclerViewAdapter)
        rvChildEmcs?.tuneVertical(childMedcardsRecyclerViewAdapter)

        bNext?.setOnClickListener {
            presenter.onNextClicked()
        }
    }

    override fun applyTheme() {
        bNext?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    /**
     * Both lists are replaced, and their sizes are stored in the presenter before visibility
     * changes. An empty list hides both its RecyclerView and its header, so with no child cards
     * only the adult section stays visible.
     */
    override fun refreshContent(adultEmc: List<EmcPresModel>, childEmc: List<EmcPresModel>) {
        adultMedcardsRecyclerViewAdapter.setData(adultEmc)
        childMedcardsRecyclerViewAdapter.setData(childEmc)

        presenter.sizeAdultEmc = adultEmc.size
        presenter.sizeChildEmc = childEmc.size

        rvAdultEmcs?.goneIf(adultEmc.isEmpty())
        vgAdultEmcHeader?.goneIf(adultEmc.isEmpty())

        rvChildEmcs?.goneIf(childEmc.isEmpty())
        vgChildEmcHeader?.goneIf(childEmc.isEmpty())
    }

    override fun setContentLoaderVisibility(
        visible: Boolean,
        onAnimationComplete: () -> Unit
    ) {
        // The first list is hidden and the second is shown. When visible is true, the loader
        // replaces the content; when false, the content replaces the loader. onAnimationComplete
        // runs from the animation's completion callback.
        goneAndShowAnimation(
            listOf(if (visible) vgContent else pbContent),
            listOf(if (visible) pbContent else vgContent)
        ) { onAnimationComplete() }
    }

    override fun refreshNote(text: String) {
        tvNote?.text = text
    }

    /**
     * This only sets the adapter's flag; the rows apply it inside MedcardsRecyclerViewAdapter.
     */
    override fun setAdultEmcSelectorBlocked(blocked: Boolean) {
        adultMedcardsRecyclerViewAdapter.blocked = blocked
    }

    override fun setChildEmcSelectorBlocked(blocked: Boolean) {
        childMedcardsRecyclerViewAdapter.blocked = blocked
    }

    override fun refreshAdultCounter(value: String) {
        tvAdultEmcCounter?.text = value
    }

    override fun refreshChildCounter(value: String) {
        tvChildEmcCounter?.text = value
    }

    override fun setNextButtonEnabled(enabled: Boolean) {
        bNext?.isEnabled = enabled
    }

    override fun setProductToolbar(value: String) {
        tvToolbarTitle?.text = value
    }

    /**
     * The callback is stored in the presenter, not the fragment, so reading or setting it creates
     * the presenter, and the fragment must already have its arguments.
     */
    var onEmcSelected: (List<Long>) -> Unit
        get() = presenter.onEmcSelected
        set(value) {
            presenter.onEmcSelected = value
        }
}
