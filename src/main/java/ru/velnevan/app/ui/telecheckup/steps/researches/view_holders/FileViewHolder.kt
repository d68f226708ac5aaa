/*
 * List row for one research file. bind shows either a Glide-loaded image preview or a static icon,
 * then fills the name, date/size and type labels. Each branch sets the visibility of both image
 * views, because a recycled holder may last have shown the other kind of file. A click anywhere on
 * the row passes the bound model to onClicked, which the owner assigns.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.ui.telecheckup.steps.researches.ResearchPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.visible

class FileViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_telecheckup_research_file, parent, false)
) {
    private var ivImage: ImageView? = null
    private var ivIcon: ImageView? = null
    private var tvFileName: TextView? = null
    private var tvFileInfo: TextView? = null
    private var tvType: TextView? = null

    var onClicked: (ResearchPresModel.File) -> Unit = {}

    init {
        itemView.apply {
            ivImage = findViewById(R.id.ivImage)
            ivIcon = findViewById(R.id.ivIcon)
            tvFileName = findViewById(R.id.tvFileName)
            tvFileInfo = findViewById(R.id.tvFileInfo)
            tvType = findViewById(R.id.tvType)
        }
    }

    fun bind(model: ResearchPresModel.File) {
        model.apply {
            if (model.isImage) {
                ivImage?.visible()
                ivIcon?.gone()

                ivImage?.let {
                    // Center-crop first, then round the corners by 4 dp; one placeholder drawable
                    // covers loading, load failure and a null url.
                    GlideApp.with(it.context)
                        .load(url)
                        .transform(
                            CenterCrop(),
                            RoundedCorners(4.dp(context = it.context))
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.placeholder_file)
                        .error(R.drawable.placeholder_file)
                        .fallback(R.drawable.placeholder_file)
                        .into(it)
                }

            } else {
                // Hiding the preview here keeps a previously bound image from lingering on a
                // recycled row.
                ivImage?.gone()
                ivIcon?.visible()
                ivIcon?.setImageResource(iconRes)
            }

            // Name and extension are joined with a dot, for example "report" and "pdf" give
            // "report.pdf".
            tvFileName?.text = "$name.${extension}"
            // Date and size are shown on one line, separated by a bullet.
            tvFileInfo?.text = "$date • $size"
            tvType?.text = type
            // The listener is replaced on every bind, so a click always reports the model
            // currently bound.
            itemView.setOnClickListener {
                onClicked.invoke(model)
            }
        }
    }
}
