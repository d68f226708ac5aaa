/*
 * Renders one doctor card: setData copies a ProductDoctorPresModel into the inflated views, themes
 * the stars, avatar and like icon by color code, and passes like taps to the item's callback.
 * Separately, a subscription to LikeDoctorService's status subject recolors the like icon when an
 * event's doctor id matches the last bound id. The subscription is cleared on detach and recreated
 * on attach only when none is held, so at most one is active.
 */
package ru.velnevan.app.widgets.product.doctor

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.willy.ratingbar.BaseRatingBar

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setTintColor

class ProductDoctorWidget(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), Widget, KoinComponent {

    private val themeRepository: ThemeRepository by inject()
    private val likeDoctorService: LikeDoctorService by inject()
    private val composer: Composer by inject()

    /**
     * Null until the first setData, so status events that arrive before any bind are ignored.
     */
    private var doctorId: Long? = null

    /**
     * clear() on detach empties this container, so its size tells onAttachedToWindow whether to
     * subscribe again.
     */
    private val compositeDisposable = CompositeDisposable()

    private lateinit var vgAvatarWrapper: ViewGroup
    private lateinit var ivAvatarPlaceholder: ImageView
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var bLike: ImageView
    private lateinit var tvPrice: TextView
    private lateinit var tvNearest: TextView
    private lateinit var rbRating: BaseRatingBar

    init {
        inflate(context, R.layout.w_product_doctor, this)

        vgAvatarWrapper = findViewById(R.id.vgAvatarWrapper)
        ivAvatarPlaceholder = findViewById(R.id.ivAvatarPlaceholder)
        ivAvatar = findViewById(R.id.ivAvatar)
        tvName = findViewById(R.id.tvName)
        bLike = findViewById(R.id.bLike)
        tvPrice = findViewById(R.id.tvPrice)
        tvNearest = findViewById(R.id.tvNearest)
        rbRating = findViewById(R.id.rbRating)

        // Subscribed at creation and renewed on reattach, not per bind, so one subscription serves
        // every item this view is rebound to while attached.
        subscribeOnDoctorLikeStatusChanged()
    }

    override fun setData(item: ItemData) {
        // Any other ItemData type throws ClassCastException here; doctorId is then set so later
        // status events are matched against this item.
        item as ProductDoctorPresModel
        doctorId = item.id

        // mutate() gives each star drawable its own state, so tinting it does not recolor other
        // users of the same resource.
        rbRating.setFilledDrawable((context.getDrawableCompat(R.drawable.ic_star_filled).mutate().apply { setTint(ColorUtils.findColor(context, ColorCodes.ACCENT4)) }))
        rbRating.setEmptyDrawable((context.getDrawableCompat(R.drawable.ic_star_empty).mutate().apply { setTint(ColorUtils.findColor(context, ColorCodes.POLLAR2)) }))

        vgAvatarWrapper.background = ColorUtils.drawableOval(context, ColorCodes.LEAD1)
        ivAvatarPlaceholder.setTintColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
        // Rows are recycled, so the previous item's pending load is cancelled and its image
        // removed; a null avatar then leaves ivAvatar empty.
        GlideApp.with(ivAvatar.context).clear(ivAvatar)
        ivAvatar.setImageDrawable(null)
        if (item.avatar != null)
            GlideApp.with(ivAvatar.context)
                .load(item.avatar)
                .override(40.dp(ivAvatar.context))
                .circleCrop()
                .into(ivAvatar)

        tvName.text = item.name
        rbRating.rating = item.rating
        bLike.setTintColor(ColorUtils.findColor(context, if (item.liked) ColorCodes.ACCENT4 else ColorCodes.COAL2))
        tvNearest.text = item.nearestSlot
        // Hidden both when nearestSlot is null and when it is only whitespace.
        tvNearest.goneIf(item.nearestSlot.isNullOrBlank())
        tvPrice.text = item.price

        like(item.liked)

        // Replaces the previous bind's listener; the tap only calls the callback, and the icon
        // changes only through a bind or a status event.
        bLike.setOnClickListener { item.onLikeClicked(item) }
    }

    private fun like(liked: Boolean) {
        bLike.setTintColor(if (liked) ColorUtils.findColor(context, ColorCodes.ACCENT4) else ColorUtils.findColor(context, ColorCodes.COAL2))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init has already subscribed, so the first attach sees size 1 and skips; after a detach
        // has emptied the container, a reattach subscribes again.
        if (compositeDisposable.size() == 0) subscribeOnDoctorLikeStatusChanged()
    }

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    // Keeps the like icon in sync when this doctor's like status changes elsewhere
    private fun subscribeOnDoctorLikeStatusChanged() {
        compositeDisposable.add(likeDoctorService
            .onDoctorLikeStatusChangedSubject
            .compose(composer.observable())
            .subscribe {
                // first is the doctor id and second the new liked flag; for example, (42, true)
                // while doctor 42 is bound tints the icon ACCENT4.
                if (doctorId != null && doctorId == it.first) {
                    like(it.second)
                }
            })
    }

}
