/*
 * Shows one file's image in a zoomable view. The file id goes from the arguments bundle into the
 * view model. Its screen state either reveals the progress bar or loads the image by URL through
 * Glide. The download and delete buttons start disabled and are enabled once their show animation
 * ends. A close event returns to the main screen.
 */
package ru.velnevan.app.ui.file.image_viewer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.file.FilePresModel

class FileImageScreen : MvvmScreen<ViewModel>(R.layout.s_file_image) {

  private var bBack: DrImageView? = null
  private var bDownload: DrImageView? = null
  private var bDelete: DrImageView? = null
  private var tvTitle: TranslatableTextDrView? = null
  private var ivImage: SubsamplingScaleImageView? = null
  var pbLoadPhoto: MaterialProgressBar? = null
  /**
   * Lazy, so the bundle is read only after newInstance has set it; it is null if the screen has no
   * arguments.
   */
  private val fileId by lazy { arguments?.getLong(ARG_FILE_ID) }
  override val viewModel: ViewModel by viewModel { parametersOf(fileId) }

  override fun initView(view: View) {
    bBack = view.findViewById(R.id.bBack)
    bDownload = view.findViewById(R.id.bDownload)
    bDelete = view.findViewById(R.id.bDelete)
    tvTitle = view.findViewById(R.id.tvTitle)
    ivImage = view.findViewById(R.id.ivImage)
    pbLoadPhoto = view.findViewById(R.id.pbLoadPhoto)

    bBack?.setOnClickListener { screensManager.closeTopScreen() }
    // setOnClickListener returns Unit, so the apply block just runs once here. It leaves the
    // button disabled until showFileImage enables it.
    bDownload?.setOnClickListener {
      viewModel.downloadImage()
    }.apply { bDownload?.isEnabled = false }
    bDelete?.setOnClickListener {
      viewModel.deleteImage()
    }.apply { bDelete?.isEnabled = false }

    with(viewModel) {
      // Content draws the file and Loading only reveals the progress bar.
      observe(screenState) { state ->
        when (state) {
          is ScreenState.Content -> showFileImage(state.item)
          is ScreenState.Loading -> showLoader()
        }
      }
      observe(screenEvent) {
        when (it) {
          is ScreenEvent.Close -> showMainScreen()
        }
      }
    }
  }

  private fun showFileImage(file: FilePresModel) {
    tvTitle?.setText(file.name)
    // The progress bar is hidden on both success and failure, so a finished load never leaves it
    // spinning.
    ivImage?.let { image ->
      GlideApp.with(image)
        .asBitmap()
        .load(file.url)
        .into(object : CustomTarget<Bitmap?>() {
          override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap?>?
          ) {
            // The subsampling view receives the decoded bitmap and handles zoom and pan.
            image.setImage(ImageSource.bitmap(resource))
            goneAnimation(listOf(pbLoadPhoto))
          }

          override fun onLoadFailed(errorDrawable: Drawable?) {
            goneAnimation(listOf(pbLoadPhoto))
          }

          override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
    // Buttons become usable only once they have been shown
    showAnimation(listOf(bDownload, bDelete), onAnimationEndCallback = {
      bDownload?.isEnabled = true
      bDelete?.isEnabled = true
    })
  }

  /**
   * No views are hidden; only the progress bar is shown again.
   */
  private fun showLoader() = goneAndShowAnimation(goneViews = emptyList(), visibleViews = listOf(pbLoadPhoto))

  private fun showMainScreen() {
    // Closes every screen above the main screen, the viewer included.
    screensManager.closeUntil(MainScreen::class.java)
  }

  companion object {
    private const val ARG_FILE_ID = "ARG_FILE_ID"
    fun newInstance(fileId: Long) = FileImageScreen().apply {
      // A fresh instance has no arguments, so a new Bundle holding the file id is attached.
      arguments = arguments ?: Bundle().apply {
        putLong(ARG_FILE_ID, fileId)
      }
    }
  }
}
