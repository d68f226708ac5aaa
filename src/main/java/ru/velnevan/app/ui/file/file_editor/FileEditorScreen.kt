/*
 * Shows one file's details for editing. The file id from the arguments is passed to the view
 * model, and the screen draws whatever state and events that view model publishes. initView looks
 * up the views once and registers observers. These observers swap a loader for the content, fill
 * in the preview image or icon, size and date, and keep the name and type labels current. The edit
 * and done buttons call the view model, and back closes the screen; a separate full-screen loader
 * trades places with the done button while an update runs.
 */
package ru.velnevan.app.ui.file.file_editor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.widgets.file.FilePresModel

class FileEditorScreen : MvvmScreen<ViewModel>(R.layout.s_file_editor) {

    /**
     * This is null only when no arguments bundle is set; Bundle.getLong returns 0 for a missing
     * key, so a bundle without ARG_FILE_ID yields 0 rather than null.
     */
    private val fileId: Long? by lazy { arguments?.getLong(ARG_FILE_ID) }

    /**
     * Koin passes fileId as the view model's parameter, so the arguments must be set before
     * viewModel is first read.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(fileId) }

    private var tvTitle: TextView? = null
    private var bBack: ImageView? = null
    private var bDone: ImageView? = null
    private var bFileNameEdit: ImageView? = null
    private var bFileTypeEdit: ImageView? = null
    private var ivImage: ImageView? = null
    private var ivIcon: ImageView? = null
    private var tvFileSize: TextView? = null
    private var tvFileAddedDate: TextView? = null
    private var pbLoader: LoaderDrView? = null
    private var nsvContent: NestedScrollView? = null
    private var tvFileName: TextView? = null
    private var tvFileType: TextView? = null
    private var vgFullScreenLoader: ViewGroup? = null
    /**
     * This becomes true once file details have been drawn; until then, hiding the update loader
     * does not bring back bDone.
     */
    private var contentShown = false

    override fun initView(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        bBack = view.findViewById(R.id.bBack)
        bDone = view.findViewById(R.id.bDone)
        bFileNameEdit = view.findViewById(R.id.bFileNameEdit)
        bFileTypeEdit = view.findViewById(R.id.bFileTypeEdit)
        ivImage = view.findViewById(R.id.ivImage)
        ivIcon = view.findViewById(R.id.ivIcon)
        tvFileSize = view.findViewById(R.id.tvFileSize)
        tvFileAddedDate = view.findViewById(R.id.tvFileAddedDate)
        pbLoader = view.findViewById(R.id.pbLoader)
        nsvContent = view.findViewById(R.id.nsvContent)
        tvFileName = view.findViewById(R.id.tvFileName)
        tvFileType = view.findViewById(R.id.tvFileType)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)
        // It is reset on every view creation, so a recreated view keeps bDone hidden until its
        // content arrives again.
        contentShown = false

        tvTitle?.text = arguments?.getString(ARG_FILE_TITLE)
        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        bDone?.setOnClickListener { viewModel.done() }

        bFileNameEdit?.setOnClickListener { viewModel.editName() }
        bFileTypeEdit?.setOnClickListener { viewModel.editType() }

        with(viewModel) {
            observe(screenState) {
                when (it) {
                    is ScreenState.Loading -> showLoader()
                    is ScreenState.Content -> refreshFileInfo(it.item)
                }
            }
            observe(screenEvent) {
                when (it) {
                    is ScreenEvent.Close -> screensManager.closeTopScreen()
                }

            }

            observe(fileTitle, ::refreshFileTitle)
            observe(fileType, ::refreshFileType)
            observe(updateFileLoaderVisibility) { setUpdateFileLoaderVisibility(it) }
        }
    }

    /**
     * Images load through Glide from url, showing the placeholder while loading, on failure and
     * for a null url; other files show iconRes. In both branches the other view is hidden, so only
     * one preview is visible.
     */
    private fun refreshFileInfo(file: FilePresModel) = with(file) {
        if (isImage) {
            ivImage?.let { ivImage ->
                GlideApp.with(ivImage.context)
                    .load(url)
                    .transform(CenterCrop(), RoundedCorners(5.dp(ivImage.context)))
                    .placeholder(R.drawable.placeholder_file)
                    .error(R.drawable.placeholder_file)
                    .fallback(R.drawable.placeholder_file)
                    .into(ivImage)
            }
            ivImage?.visible()
            ivIcon?.gone()
        } else {
            ivIcon?.setImageResource(iconRes)
            ivImage?.gone()
            ivIcon?.visible()
        }
        tvFileSize?.text = size
        tvFileAddedDate?.text = date

        // This must be set before showContent so that a later change to the update loader can show
        // bDone again.
        contentShown = true
        showContent()
    }

    /**
     * The first list is hidden and the second shown: the progress loader goes away, and the
     * scrolling content appears together with bDone.
     */
    private fun showContent() = goneAndShowAnimation(
        listOf(pbLoader),
        listOf(nsvContent, bDone)
    )

    /**
     * No views are passed to hide, so the loader appears without removing content that is already
     * shown.
     */
    private fun showLoader() = goneAndShowAnimation(
        emptyList(),
        listOf(pbLoader)
    )

    private fun refreshFileTitle(title: String) {
        tvFileName?.text = title
    }

    private fun refreshFileType(type: String) {
        tvFileType?.text = type
    }

    private fun setUpdateFileLoaderVisibility(visible: Boolean, onEnd: () -> Unit = {}) {
        // Exactly one of vgFullScreenLoader and bDone is shown: while the update loader is visible
        // bDone is hidden, and the reverse when it ends, except that bDone stays hidden until the
        // content has been shown.
        val show = listOf(if (visible) vgFullScreenLoader else bDone.takeIf { contentShown })
        val gone = listOf(if (visible) bDone else vgFullScreenLoader)
        // Both animation durations are 150, and onEnd is passed through; by default it does
        // nothing.
        goneAndShowAnimation(gone, show, 150, 150, onEnd)
    }

    companion object {
        private const val ARG_FILE_ID = "ARG_FILE_ID"
        private const val ARG_FILE_TITLE = "ARG_FILE_TITLE"

        /**
         * The id and title stored here are read back by fileId and in initView.
         */
        fun newInstance(id: Long, title: String) = FileEditorScreen().apply {
            if (arguments == null) {
                arguments = Bundle().apply {
                    putLong(ARG_FILE_ID, id)
                    putString(ARG_FILE_TITLE, title)
                }
            }
        }
    }

}
