/*
 * Full-screen viewer for one image whose path comes in through the arguments. On initView it binds
 * the zoomable SubsamplingScaleImageView and a progress bar, then starts the load. Glide decodes
 * the image as a Bitmap into a CustomTarget, and the bitmap is handed to the view as an
 * ImageSource. The progress bar fades out whether the load succeeds or fails.
 */
package ru.velnevan.app.ui.watch_image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.BaseFragment
import ru.velnevan.app.utils.goneAnimation

class WatchImageScreen : BaseFragment(R.layout.s_watch_image) {
    /**
     * Read lazily on first use in initView; a missing argument falls back to "".
     */
    private val url by lazy { arguments?.getString(ARG_PATH) ?: "" }
    private var ivPhoto: SubsamplingScaleImageView? = null
    private var pbLoadPhoto: MaterialProgressBar? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        ivPhoto = view.findViewById(R.id.ivPhoto)
        pbLoadPhoto = view.findViewById(R.id.pbLoadPhoto)

        // The load starts only after both views are bound, because the target callbacks use
        // ivPhoto and pbLoadPhoto.
        startLoadPhoto(url)
    }

    private fun startLoadPhoto(s: String) {

        ivPhoto?.let {
            // with(it) ties the request to the lifecycle of the screen that holds the view.
            GlideApp.with(it)
                .asBitmap()
                .load(s)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // ivPhoto is read again here because the callback runs later, after
                        // decoding.
                        ivPhoto?.setImage(ImageSource.bitmap(resource))
                        // The progress bar is hidden when a bitmap arrives or the load fails.
                        goneAnimation(listOf(pbLoadPhoto))
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        goneAnimation(listOf(pbLoadPhoto))
                    }

                    // CustomTarget requires this override; nothing is done when Glide clears the
                    // request.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                })
        }


    }


    companion object {
        private const val ARG_PATH = "ARG_PATH"


        fun newInstance(path: String) =
            WatchImageScreen().apply {
                // An existing bundle is kept; otherwise a new one holds just the path.
                arguments = arguments ?: bundleOf().apply {
                    putString(ARG_PATH, path)

                }
            }
    }


}
