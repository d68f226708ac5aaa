/*
 * Shows one document in a list: a Glide-loaded thumbnail with rounded corners for images, or a
 * fixed icon otherwise, plus the file name, a date and size line, and an optional type label.
 * Views are looked up once in init and setModel rebinds every field, so one instance can be reused
 * for different models.
 */
package ru.velnevan.app.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.utils.addRipple
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible

class DocumentListItemView(context: Context, attributeSet: AttributeSet? = null) : RelativeLayout(context, attributeSet) {

    /**
     * Plain display data: date and size are shown as given, and type may be null or blank to hide
     * the label.
     */
    class Model(
        val id: Long,
        val url: String,
        @DrawableRes val iconRes: Int,
        val name: String,
        val extension: String,
        val date: String,
        val size: String,
        val type: String?,
        val isImage: Boolean
    )

    private val ivImage: ImageView
    private val ivIcon: ImageView
    private val tvFileName: TextView
    private val tvFileInfo: TextView
    private val tvType: TextView

    init {
        inflate(context, R.layout.v_document_list_item, this)
        ivImage = findViewById(R.id.ivImage)
        ivIcon = findViewById(R.id.ivIcon)
        tvFileName = findViewById(R.id.tvFileName)
        tvFileInfo = findViewById(R.id.tvFileInfo)
        tvType = findViewById(R.id.tvType)
        minimumHeight = 95.dp(context)
        addRipple(this)
    }

    fun setModel(model: Model) {
        if (model.isImage) {
            ivImage.visible()
            ivIcon.gone()
            // The same placeholder drawable covers loading, load failure and a null url.
            GlideApp.with(context)
                .load(model.url)
                .transform(CenterCrop(), RoundedCorners(4.dp(context)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.placeholder_file)
                .error(R.drawable.placeholder_file)
                .fallback(R.drawable.placeholder_file)
                .into(ivImage)
        } else {
            ivImage.gone()
            ivIcon.visible()
            ivIcon.setImageResource(model.iconRes)
        }
        tvFileName.text = model.name
        val lp = tvFileName.layoutParams as ViewGroup.MarginLayoutParams
        // When there is no type, the name gets a bottom margin of 8.dp, otherwise zero;
        // reassigning layoutParams makes the view apply the change.
        lp.bottomMargin = if (model.type.isNullOrBlank()) 8.dp(tvFileName.context) else 0
        tvFileName.layoutParams = lp
        tvFileInfo.text = "${model.date} • ${model.size}"
        tvType.text = model.type
        // Hidden for a null, empty or whitespace-only type, matching the margin rule above.
        tvType.goneIf(model.type.isNullOrBlank())
    }

}
