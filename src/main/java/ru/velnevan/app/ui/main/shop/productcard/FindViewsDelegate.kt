/*
 * Connects the product card layout to the screen by looking up each view by id and storing it in
 * the matching property of the ProductCardScreen. It has to run on the inflated root view before
 * the screen reads any of these properties. Each lookup is independent of the others, so their
 * order does not matter.
 */
package ru.velnevan.app.ui.main.shop.productcard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import ru.velnevan.app.R
import ru.velnevan.app.views.LoaderDrView

/**
 * Holds the screen only to fill in its view properties, which must therefore be writable from
 * outside the fragment.
 */
class FindViewsDelegate(private val fragment: ProductCardScreen) {
    /**
     * Pass the root view that holds every id below; findViewById returns null when an id is
     * missing from that layout.
     */
    fun findViewsByIds(view: View) {
        fragment.bBuy = view.findViewById(R.id.bBuy)
        fragment.vgSpecialistsIconWrapper = view.findViewById(R.id.vgSpecialistsIconWrapper)
        fragment.tvOldPrice = view.findViewById(R.id.tvOldPrice)
        fragment.tvOfferAndProgram = view.findViewById(R.id.tvOfferAndProgram)
        fragment.bBack = view.findViewById(R.id.bBack)
        fragment.bSpecialists = view.findViewById(R.id.bSpecialists)
        fragment.vgContent = view.findViewById(R.id.vgContent)
        // */ appbar */
        fragment.appbarLayout = view.findViewById(R.id.appbarLayout)
        fragment.collapsingToolbar = view.findViewById(R.id.collapsingToolbar)
        fragment.tvTitle = view.findViewById(R.id.tvTitle)
        fragment.tvBadge = view.findViewById(R.id.tvBadge)
        // */ toolbar */
        fragment.tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        fragment.tvToolbarBadge = view.findViewById(R.id.tvToolbarBadge)
        fragment.vgToolbar = view.findViewById(R.id.vgToolbar)

        fragment.ivImage = view.findViewById(R.id.ivImage)
        fragment.tvDuration = view.findViewById(R.id.tvDuration)
        fragment.tvDescription = view.findViewById(R.id.tvDescription)
        fragment.tvPrice = view.findViewById(R.id.tvPrice)
        fragment.tvPriceAdditionalInfo = view.findViewById(R.id.tvPriceAdditionalInfo)
        fragment.vDescriptionDivider = view.findViewById(R.id.vDescriptionDivider)
        fragment.vSpecialistsDivider = view.findViewById(R.id.vSpecialistsDivider)
        fragment.vgLayoutContent = view.findViewById(R.id.vgLayoutContent)
        fragment.vgLayoutBottom = view.findViewById(R.id.vgLayoutBottom)
        // Content and purchase each have their own progress view, so they are bound separately.
        fragment.pbContent = view.findViewById(R.id.pbContent)
        fragment.pbBuyProduct = view.findViewById(R.id.pbBuyProduct)
    }
}
