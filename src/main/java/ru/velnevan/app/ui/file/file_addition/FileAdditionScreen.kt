/*
 * Runs the screen where the user gathers files to send. It shows a list of file types, a
 * horizontal row of chosen files, a preview of the selected file and a confirm button. initView
 * finds every view, styles them from theme colors, and passes button clicks to the view model. It
 * then subscribes to three view model streams. Screen state fills the two lists, one stream swaps
 * the confirm button with a loader, and the other redraws the preview.
 */
package ru.velnevan.app.ui.file.file_addition

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.widgets.image.ImageMiniPresModel

class FileAdditionScreen :
        MvvmScreen<ViewModel>(R.layout.s_file_addition) {

    override val viewModel: ViewModel by viewModel()
    private val translationsRepository by inject<TranslationsRepository>()
    private val themeRepository by inject<ThemeRepository>()
    /**
     * These view references stay null until initView runs, which is why every use below goes
     * through a ?. call.
     */
    private var rvFileTypes: ListWidget? = null
    private var rvFiles: ListWidget? = null
    private var bAddFile: ImageView? = null
    private var bFileNameEdit: ImageView? = null
    private var bConfirm: TextView? = null
    private var ivImage: ImageView? = null
    private var ivIcon: ImageView? = null
    private var tvFileName: TextView? = null
    private var bClose: ImageView? = null
    private var bDelete: ImageView? = null
    private var pbSaveFiles: LoaderDrView? = null

    override fun initView(view: View) {
        rvFiles = view.findViewById(R.id.rvFiles)
        rvFileTypes = view.findViewById(R.id.rvFileTypes)
        bClose = view.findViewById(R.id.bClose)
        bDelete = view.findViewById(R.id.bDelete)
        bAddFile = view.findViewById(R.id.bAddFile)
        bFileNameEdit = view.findViewById(R.id.bFileNameEdit)
        bConfirm = view.findViewById(R.id.bConfirm)
        ivImage = view.findViewById(R.id.ivImage)
        ivIcon = view.findViewById(R.id.ivIcon)
        tvFileName = view.findViewById(R.id.tvFileName)
        pbSaveFiles = view.findViewById(R.id.pbSaveFiles)

        bConfirm?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        bAddFile?.apply {
            setTintColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
            // A plain oval GradientDrawable filled with LEAD1 replaces the background, and the
            // icon on top is tinted LEAD2, so the add button is drawn as a round button.
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ColorUtils.findColor(context, ColorCodes.LEAD1))
            }
        }
        rvFiles?.toHorizontal()

        // Close only removes the top screen and never calls the view model.
        bClose?.setOnClickListener {
            screensManager.closeTopScreen()
        }
        // Delete, add, rename and confirm go to the view model with no return value; their effects
        // reach this screen only through the observed streams below.
        bDelete?.setOnClickListener {
            viewModel.deleteFile()
        }
        bAddFile?.setOnClickListener {
            viewModel.addFile()
        }
        bFileNameEdit?.setOnClickListener {
            viewModel.renameFile()
        }
        bConfirm?.setOnClickListener {
            viewModel.sendFiles()
        }

        // Loading and Refresh act on the files row, while Content acts on the file types list;
        // rvFileTypes never gets a progress state here.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> setFileTypes(state.items)
                is ScreenState.Refresh -> refreshFilesView(state.items)
            }
        }
        observe(viewModel.setSaveFilesLoaderVisibility) { visible ->
            setSaveFilesLoaderVisibility(visible)
        }
        observe(viewModel.refreshSelectedFileView) { selectedFile ->
            refreshSelectedFileView(selectedFile)
        }
    }

    /**
     * The progress shown on the files row stays up until a Refresh state passes new items to
     * refreshFilesView.
     */
    private fun handleScreenStateLoading() {
        rvFiles?.setProgressAndItems(true)
    }

    /**
     * This replaces the files row and hides its progress, then labels the confirm button with the
     * item count. For example, a translation of "Add" with 3 items gives "Add (3)".
     */
    private fun refreshFilesView(items: List<WidgetItem>) {
        rvFiles?.setDataHideProgress(items)
        bConfirm?.text = String.format(
                "%s (${items.size})",
                translationsRepository.findTranslationInCache("add.file.button.add")
        )
    }

    /**
     * The preview shows either the image or the icon, never both. Image files load through Glide
     * into ivImage, other files show iconRes in ivIcon, and the title is set in both cases.
     */
    internal fun refreshSelectedFileView(selectedFile: ImageMiniPresModel) {
        if (selectedFile.isImage) {
            ivImage?.let { GlideApp.with(it.context).load(selectedFile.file).into(it) }
            ivImage?.visible()
            ivIcon?.gone()
        } else {
            ivIcon?.setImageResource(selectedFile.iconRes)
            ivImage?.gone()
            ivIcon?.visible()
        }
        tvFileName?.text = selectedFile.title
    }

    /**
     * Filled only when a Content state arrives.
     */
    private fun setFileTypes(items: List<WidgetItem>) {
        rvFileTypes?.setDataHideProgress(items)
    }

    // Swaps the confirm button and the save loader with an animation
    private fun setSaveFilesLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {}) {
        // When visible is true, bConfirm is hidden and pbSaveFiles is shown; when it is false, the
        // pair is reversed.
        val hideViews = listOf(if (!visible) pbSaveFiles else bConfirm)
        val showViews = listOf(if (!visible) bConfirm else pbSaveFiles)
        goneAndShowAnimation(
            hideViews,
            showViews,
            150,
            150,
            onAnimationComplete
        )
    }
}
