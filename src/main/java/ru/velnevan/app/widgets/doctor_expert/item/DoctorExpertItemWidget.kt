/*
 * Binds one DoctorExpertPresModel to an inflated w_doctor_expert view. It tints the rating stars
 * and the avatar placeholder from theme color codes, reloads the avatar with Glide, fills the text
 * fields and routes the More button to the model's onClick. All child views are found once after
 * inflation, so setData can run again on the same view for each new model.
 */
package ru.velnevan.app.widgets.doctor_expert.item

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.willy.ratingbar.BaseRatingBar
import java.util.Locale
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.widgets.doctor_expert.DoctorExpertPresModel

class DoctorExpertItemWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Widget {

    /**
     * Must stay above the findViewById properties, which initialize in declaration order.
     */
    init {
        inflate(context, R.layout.w_doctor_expert, this)
    }

    private val vgIconWrapper: FrameLayout = findViewById(R.id.vgIconWrapper)
    private val ivPhotoPlaceholder: AppCompatImageView = findViewById(R.id.ivPhotoPlaceholder)
    private val ivPhoto: AppCompatImageView = findViewById(R.id.ivPhoto)
    private val tvPrice: TextView = findViewById(R.id.tvPrice)
    private val tvSpecializationName: TextView = findViewById(R.id.tvSpecializationName)
    private val tvExperience: TextView = findViewById(R.id.tvExperience)
    private val rbRating: BaseRatingBar = findViewById(R.id.rbRating)
    private val bMore: TextView = findViewById(R.id.bMore)
    private val tvFullName: TextView = findViewById(R.id.tvFullName)

    override fun setData(item: ItemData) {
        val data = item as DoctorExpertPresModel

        // mutate() gives each star drawable its own state, so this tint does not change other
        // drawables loaded from the same resource.
        rbRating.setFilledDrawable(context.getDrawableCompat(R.drawable.ic_star_filled)
            .mutate().apply { setTint(ColorUtils.findColor(context, ColorCodes.ACCENT4)) })
        rbRating.setEmptyDrawable(context.getDrawableCompat(R.drawable.ic_star_empty)
            .mutate().apply { setTint(ColorUtils.findColor(context, ColorCodes.POLLAR2)) })
        vgIconWrapper.background = ColorUtils.drawableOval(context, ColorCodes.LEAD1)
        ivPhotoPlaceholder.setTintColor(ColorUtils.findColor(context, ColorCodes.LEAD2))

        vgIconWrapper.background = ColorUtils.drawableOval(context, ColorCodes.LEAD1)
        ivPhotoPlaceholder.setTintColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
        // Clearing any pending Glide request and the old image first keeps a reused view from
        // showing the previous doctor's photo, or a late load landing in it; with a null avatar
        // the view stays empty.
        GlideApp.with(ivPhoto.context).clear(ivPhoto)
        ivPhoto.setImageDrawable(null)
        if (data.avatar != null) {
            GlideApp
                .with(ivPhoto.context)
                .load(data.avatar)
                .override(40.dp(ivPhoto.context))
                .circleCrop()
                .into(ivPhoto)
        }

        tvFullName.text = data.name
        rbRating.rating = data.rating
        // Locale.ROOT keeps the uppercasing independent of the device language.
        tvSpecializationName.text = data.specialization.uppercase(Locale.ROOT)
        tvPrice.text = data.priceText
        tvExperience.text = data.experience

        // выбор врача
        bMore.setOnClickListener {
            // onClick is read at tap time, so a handler assigned after binding still applies.
            data.onClick(data.id)
        }

    }
}
