/*
 * Shows one certificate as an image with a caption. The layout is inflated into this LinearLayout
 * at construction. setData then fills the views from a CertificateItem and sends taps on the image
 * to the item's callback.
 */
package ru.velnevan.app.widgets.certificate

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf

class CertificateWidget : LinearLayout, Widget {

    private val ivCertificateImage: ImageView
    private val tvCertificateName: TextView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Runs after the superclass constructor, so context is available for inflating, and the view
     * fields are assigned exactly once.
     */
    init {
        inflate(context, R.layout.w_doctor_certificate, this)

        ivCertificateImage = findViewById(R.id.ivCertificateImage)
        tvCertificateName = findViewById(R.id.tvCertificateName)
    }

    override fun setData(item: ItemData) {
        // Any other ItemData type throws ClassCastException here.
        val data = item as CertificateItem
        // The image is requested at 132dp, center-cropped and then rounded with 20dp corners. The
        // same grey rounded drawable shows while loading, on error and for a null model.
        GlideApp.with(context)
            .load(data.image)
            .override(132.dp(context))
            .transform(CenterCrop(), RoundedCorners(20.dp(context)))
            .placeholder(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .error(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .fallback(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .into(ivCertificateImage)

        tvCertificateName.text = data.name
        // A blank name hides the caption completely instead of leaving an empty line.
        tvCertificateName.goneIf(data.name.isBlank())

        // Only the image is clickable, and the callback receives the item's position rather than
        // the item itself.
        ivCertificateImage.setOnClickListener { data.onClick(data.position) }
    }
}
