/*
 * Fragment for entering a promo code, backed by a Presenter that receives an optional product id,
 * bank card id and id list read from the arguments. Each edit of the input is forwarded to the
 * presenter. The presenter then drives the View callbacks: it shows the check loader, shows a
 * success or error icon, enables the accept button and sets the error text. The back and accept
 * buttons also delegate to the presenter.
 */
package ru.velnevan.app.ui.enter_promo_code

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.EditTextWithTitleDrView
import ru.velnevan.app.views.LoaderDrView

class EnterPromoCodeScreen : MvpFragment<Presenter>(), View {

    companion object {

        private const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"
        private const val ARG_BANK_CARD_ID = "ARG_BANK_CARD_ID"
        private const val ARG_EMD_IDS = "ARG_EMD_IDS"

        /**
         * Packs the ids into the arguments Bundle, with the list stored as a long array.
         */
        fun newInstance(productId: Long, bankCardId: Long, emcIds: List<Long>): EnterPromoCodeScreen {
            val fragment = EnterPromoCodeScreen()
            // A freshly constructed fragment has no arguments yet, so this builds the Bundle
            // holding all three values.
            val args = fragment.arguments ?: Bundle().apply {
                putLong(ARG_PRODUCT_ID, productId)
                putLong(ARG_BANK_CARD_ID, bankCardId)
                putLongArray(ARG_EMD_IDS, emcIds.toLongArray())
            }
            fragment.arguments = args
            return fragment
        }
    }

    private var bBack: ImageView? = null
    private var etPromoCode: EditTextWithTitleDrView? = null
    private var bAccept: TextView? = null

    private var pbCheckPromoCode: LoaderDrView? = null
    private var ivCheckPromoCodeResult: ImageView? = null

    private var tvError: TextView? = null

    /**
     * Bundle.getLong returns 0 for a missing key, and takeIf maps 0 or negative ids to null. For
     * example, bankCardId 0 reaches the presenter as null. The list is null if it was never
     * stored.
     */
    override val presenter: Presenter by lazy {
        Presenter(
            this,
            arguments?.getLong(ARG_PRODUCT_ID)?.takeIf { it > 0 },
            arguments?.getLong(ARG_BANK_CARD_ID)?.takeIf { it > 0 },
            arguments?.getLongArray(ARG_EMD_IDS)?.toList()
        )
    }

    override val layout = R.layout.s_enter_promo_code

    /**
     * Reading or setting this creates the lazy presenter, which reads the arguments at that
     * moment. For that reason it should be used only after the arguments are set, as newInstance
     * does.
     */
    var onPromoCodeSelect: (String) -> Unit
        get() = presenter.onPromoCodeSelect
        set(value) {
            presenter.onPromoCodeSelect = value
        }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        etPromoCode = view.findViewById(R.id.etPromoCode)
        bAccept = view.findViewById(R.id.bAccept)

        pbCheckPromoCode = view.findViewById(R.id.pbCheckPromoCode)
        ivCheckPromoCodeResult = view.findViewById(R.id.ivCheckPromoCodeResult)

        tvError = view.findViewById(R.id.tvError)

        bBack?.setOnClickListener { presenter.closeScreen() }

        etPromoCode?.input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The field title appears only while the input is non-empty and is cleared to null
                // when the text is erased. Every change, including an empty one, is passed to the
                // presenter.
                etPromoCode?.setTitleTranslationCode(if (s.toString().isNotEmpty()) "enter.promocode.code.hint" else null)
                presenter.onPromoCodeChanged(s.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        bAccept?.setOnClickListener { presenter.acceptPromoCode() }
    }

    override fun applyTheme() {
        bAccept?.let { it.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2) }
    }

    //region MvpView
    override fun showCheckPromoCodeLoader() {
        pbCheckPromoCode?.visible()
        ivCheckPromoCodeResult?.gone()
    }

    /**
     * Picks the icon first, then animates the loader out and the result icon in.
     */
    override fun showCheckPromoCodeResult(result: Boolean) {
        ivCheckPromoCodeResult?.setImageResource(if (result) R.drawable.ic_success else R.drawable.ic_error)
        goneAndShowAnimation(
            listOf(pbCheckPromoCode),
            listOf(ivCheckPromoCodeResult),
            150L,
            150L
        )
    }

    override fun hideCheckPromoCodeResult() {
        ivCheckPromoCodeResult?.gone()
    }

    override fun setNextButtonEnabled(enabled: Boolean) {
        bAccept?.isEnabled = enabled
    }

    /**
     * A null error hides the label. Any non-null string, even an empty one, leaves it visible.
     */
    override fun setError(error: String?) {
        tvError?.text = error
        tvError?.goneIf(error == null)
    }
    //endregion


}
