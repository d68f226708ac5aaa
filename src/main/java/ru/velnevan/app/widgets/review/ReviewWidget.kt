/*
 * Shows one review, built from R.layout.w_doctor_review, with star rating, author avatar, name,
 * date and text. The constructor inflates the layout and caches the child views once. setData then
 * fills them from a ReviewPresModel and may be called again on the same instance. Each colour
 * first tries ThemeRepository.findColor and falls back to an app colour resource when that returns
 * null. The avatar is fetched through Glide, so it can appear after setData returns.
 */
package ru.velnevan.app.widgets.review

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.willy.ratingbar.BaseRatingBar
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.views.TranslatableTextDrView

class ReviewWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), Widget, KoinComponent {

    /**
     * Resolved lazily through Koin on first access, which is the first setData call.
     */
    private val themeRepository by inject<ThemeRepository>()

    private val rbRating: BaseRatingBar
    private val vgAvatarWrapper: FrameLayout
    private val ivAvatarPlaceholder: AppCompatImageView
    private val ivAvatar: AppCompatImageView
    private val tvName: TranslatableTextDrView
    private val tvDate: TranslatableTextDrView
    private val tvText: TranslatableTextDrView

    init {
        LinearLayout.inflate(context, R.layout.w_doctor_review, this)
        rbRating = findViewById(R.id.rbRating)
        vgAvatarWrapper = findViewById(R.id.vgAvatarWrapper)
        ivAvatarPlaceholder = findViewById(R.id.ivAvatarPlaceholder)
        ivAvatar = findViewById(R.id.ivAvatar)
        tvName = findViewById(R.id.tvName)
        tvDate = findViewById(R.id.tvDate)
        tvText = findViewById(R.id.tvText)
    }

    override fun setData(item: ItemData) {
        // Throws ClassCastException for any other ItemData; after it, item is smart-cast for the
        // rest of the method.
        item as ReviewPresModel

        rbRating.setFilledDrawable(
            getDrawableCompat(context, R.drawable.ic_star_filled).mutate().apply {
                setTint(
                    themeRepository.findColor(ColorCodes.ACCENT4) ?: getColorCompat(context, R.color.accent_4)
                )
            }
        )
        rbRating.setEmptyDrawable(
            getDrawableCompat(context, R.drawable.ic_star_empty).mutate().apply {
                setTint(
                    themeRepository.findColor(ColorCodes.POLLAR2) ?: getColorCompat(context, R.color.polarr_2)
                )
            }
        )

        // A new oval drawable is built on every call, filled with LEAD1 or the lead_1 fallback.
        vgAvatarWrapper.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(
                themeRepository.findColor(ColorCodes.LEAD1) ?: getColorCompat(context, R.color.lead_1)
            )
        }

        ivAvatarPlaceholder.setTintColor(
            themeRepository.findColor(ColorCodes.LEAD2) ?: getColorCompat(context, R.color.lead_2)
        )
        // Clears the previous image first, so a rebind with a null avatar does not keep showing
        // the earlier author's picture.
        ivAvatar.setImageDrawable(null)
        item.owner.avatar?.let {
            GlideApp.with(context)
                .load(it)
                .override(dp(48, context))
                .circleCrop()
                .into(ivAvatar)
        }

        tvName.text = item.owner.name
        tvDate.text = item.date

        rbRating.rating = item.rating

        tvText.text = item.text
        // Blank covers whitespace-only text too: for "  ", goneIf receives true.
        tvText.goneIf(item.text.isBlank())
    }

}
