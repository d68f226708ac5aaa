/*
 * Renders one file row, filling cached child views from a FilePresModel. init inflates w_file and
 * looks up each child once. setData casts the item, then picks either a Glide-loaded thumbnail or
 * a static icon. It writes the text fields, sets the visibility of the divider, arrow and check
 * mark from flags, and routes clicks to the model's own lambdas. In check mode a row click first
 * flips the model's selected flag and then calls onClick.
 */
package ru.velnevan.app.widgets.file.item

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.DrView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.file.FilePresModel

class FileItemWidget @JvmOverloads constructor(
        context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs), Widget {

    private lateinit var ivIcon: AppCompatImageView
    private lateinit var ivImage: AppCompatImageView
    private lateinit var tvFileName: TranslatableTextDrView
    private lateinit var tvFileInfo: TranslatableTextDrView
    private lateinit var tvType: TranslatableTextDrView
    private lateinit var vDivider: DrView
    private lateinit var vRightArrow: DrImageView
    private lateinit var ivSelected: DrImageView

    /**
     * Views are looked up once here, so each setData call only updates them.
     */
    init {
        inflate(context, R.layout.w_file, this)
        ivIcon = findViewById(R.id.ivIcon)
        ivImage = findViewById(R.id.ivImage)
        tvFileName = findViewById(R.id.tvFileName)
        tvFileInfo = findViewById(R.id.tvFileInfo)
        tvType = findViewById(R.id.tvType)
        vDivider = findViewById(R.id.vDivider)
        vRightArrow = findViewById(R.id.vRightArrow)
        ivSelected = findViewById(R.id.ivSelected)
    }

    @SuppressLint("CheckResult")
    override fun setData(item: ItemData) {
        // Any other ItemData type throws ClassCastException.
        val itemData = item as FilePresModel

        if (itemData.isImage) {
            ivImage.visible()
            ivIcon.gone()
            // Glide center-crops the image and rounds its corners by 4 dp. The placeholder
            // drawable shows while loading, on error, and when url is null.
            GlideApp.with(context)
                    .load(itemData.url)
                    .transform(CenterCrop(), RoundedCorners(dp(4, context)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.placeholder_file)
                    .error(R.drawable.placeholder_file)
                    .fallback(R.drawable.placeholder_file)
                    .into(ivImage)
        } else {
            ivImage.gone()
            ivIcon.visible()
            ivIcon.setImageResource(itemData.iconRes)
        }
        // For example, name "report" with extension "pdf" gives "report.pdf". An empty extension
        // still leaves a trailing dot.
        tvFileName.text = String.format("%s.%s", itemData.name, itemData.extension)
        // Date and size are shown exactly as the model gives them, joined by a spaced bullet.
        tvFileInfo.text = String.format("%s • %s", itemData.date, itemData.size)
        tvType.text = itemData.type
        // The divider follows isLast directly, while the arrow and the check mark get their flags
        // negated.
        vDivider.goneIf(itemData.isLast)
        vRightArrow.goneIf(!itemData.showRightArrow)
        ivSelected.goneIf(!itemData.selected)
        // Being clickable, the thumbnail takes its own taps instead of the row. Its listener is
        // set even when ivImage is hidden.
        ivImage.setOnClickListener { itemData.onImageClicked(item) }
        // Listeners are reassigned on every call, replacing earlier ones. In check mode, selected
        // is toggled on the model and the mark is updated before onClick runs, so the callback
        // sees the new value.
        if (itemData.showCheck) {
            setOnClickListener {
                itemData.selected = !itemData.selected
                ivSelected.goneIf(!itemData.selected)
                itemData.onClick(item)
            }
        } else {
            setOnClickListener { itemData.onClick(item) }
        }
    }
}
