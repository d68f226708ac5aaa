/*
 * A bottom sheet that confirms a purchase and forwards its button clicks to the presenter.
 * initView binds the views and wires the close and OK buttons, and refreshProduct fills the image,
 * title and description from the model.
 */
package ru.velnevan.app.ui.product_bought_popup

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp

class ProductBoughtPopup : MvpBottomSheetFragment<Presenter>(), View {

    /**
     * Created lazily on first access, with this fragment passed in as its view.
     */
    override val presenter: Presenter by lazy {
        Presenter(this)
    }
    override val contentLayoutId = R.layout.p_product_bought

    /**
     * Filled in initView, so the null-checked calls elsewhere do nothing if they run before it.
     */
    private var bClose: ImageView? = null
    private var bOk: TextView? = null
    private var ivImage: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvDescription: TextView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        bOk = view.findViewById(R.id.bOk)
        ivImage = view.findViewById(R.id.ivImage)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvDescription = view.findViewById(R.id.tvDescription)

        // Closes directly and does not go through onOkClicked, so the presenter's flag stays false
        // and no product screen follows.
        bClose?.setOnClickListener { presenter.closeScreen() }

        bOk?.setOnClickListener { presenter.onOkClicked() }
    }

    override fun applyTheme() {
        // The OK button takes its background from the theme repository, using the LEAD2 and COAL2
        // color codes.
        bOk?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    override fun refreshProduct(product: ProductPresModel) {
        ivImage?.apply {
            // Loads the image at 88 dp converted to pixels and crops it to a circle. The same
            // placeholder drawable appears while loading, on a load error, and when the url is
            // null.
            GlideApp
                .with(requireContext())
                .load(product.url)
                .override(88.dp(context))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.placeholder_bought_product)
                .error(R.drawable.placeholder_bought_product)
                .fallback(R.drawable.placeholder_bought_product)
                .into(this)
        }

        tvTitle?.text = product.title
        tvDescription?.text = product.description
    }
}
