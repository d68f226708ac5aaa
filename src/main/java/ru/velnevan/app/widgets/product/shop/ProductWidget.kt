/*
 * Shows one shop product card by inflating w_shop_product into this LinearLayout and filling its
 * child views from a ShopProductPresModel. The constructor looks up the child views once, and
 * setData fills them for each bind. Theme colours for the buy button come from a ThemeRepository
 * injected by Koin. Glide loads the image with a centre crop and 8 dp rounded corners. setData
 * sets the image, the visibility of the old price and the badge, and both click listeners on each
 * call, so the view can be bound again without keeping state from the previous item.
 */
package ru.velnevan.app.widgets.product.shop

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setCrossLineEnabled
import ru.velnevan.app.utils.visible

class ProductWidget : LinearLayout, Widget, KoinComponent {
    private val themeRepository: ThemeRepository by inject()
    private lateinit var ivImage: ImageView
    private lateinit var bBuy: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvOldPrice: TextView
    private lateinit var tvBadge: TextView

    /**
     * This is the only constructor, and it takes XML attributes. The views must exist in
     * w_shop_product because setData reads each lateinit field assigned here.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.w_shop_product, this)
        ivImage = findViewById(R.id.ivImage)
        bBuy = findViewById(R.id.bBuy)
        tvTitle = findViewById(R.id.tvTitle)
        tvDescription = findViewById(R.id.tvDescription)
        tvPrice = findViewById(R.id.tvPrice)
        tvOldPrice = findViewById(R.id.tvOldPrice)
        tvBadge = findViewById(R.id.tvBadge)
    }

    override fun setData(item: ItemData) {
        // The cast throws if any other ItemData is passed. After it, item is smart-cast to
        // ShopProductPresModel for the rest of the method.
        item as ShopProductPresModel
        tvOldPrice.setCrossLineEnabled(true)
        // Clears the previous picture before the asynchronous load, so an earlier item's image
        // does not show while the new one loads.
        ivImage.setImageDrawable(null)
        bBuy.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        GlideApp.with(context)
            .load(item.imageUrl)
            .transform(CenterCrop(), RoundedCorners(8.dp(context)))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(ivImage)
        tvTitle.text = item.title
        tvDescription.text = item.shortDescription
        tvPrice.text = item.price
        tvOldPrice.text = item.oldPrice
        // Hides the view when oldPrice is null, empty or whitespace only, for example "  ". The
        // text is still assigned first.
        tvOldPrice.goneIf(item.oldPrice.isNullOrBlank())
        with(tvBadge) {
            // A null badge hides the view. Otherwise a new drawable with 4 dp corners is filled
            // with the badge colour on each bind. visible() undoes a gone() left over from an
            // earlier bind.
            if (item.badge == null) gone()
            else {
                text = item.badge.text
                background = GradientDrawable().apply {
                    setColor(item.badge.backgroundColor)
                    cornerRadius = 4.dp(context).toFloat()
                }
                visible()
            }
        }
        // The callback is read when the click happens, so an onClick or onClickBuy assigned after
        // setData still takes effect.
        bBuy.setOnClickListener {
            item.onClickBuy(item)
        }
        setOnClickListener {
            item.onClick(item)
        }
    }
}
