/*
 * Shows the details of one file. The screen reads a file id and a title from its arguments and
 * hands the id to its view model. It then renders each screen state the view model emits: a
 * loading state swaps the content out for a loader, and a content state fills in a preview or
 * icon, the name, the date and the type before swapping back. A popup menu opens the file editor
 * or asks the view model to download the file. The callbacks use the views that initView looks up,
 * so initView must run first.
 */
package ru.velnevan.app.ui.file.file_info

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.velnevan.app.R
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.file.file_editor.FileEditorScreen
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.widgets.file.FilePresModel
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

class FileInfoScreen : MvvmScreen<ViewModel>(R.layout.s_file_info) {

    private var bBack: ImageView? = null
    private var tvTitle: TextView? = null
    private var bMore: ImageView? = null
    private var ivImage: ImageView? = null
    private var ivIcon: ImageView? = null
    private var tvFileName: TextView? = null
    private var tvUploadDate: TextView? = null
    private var tvFileType: TextView? = null
    private var nsvContent: NestedScrollView? = null
    private var pbLoader: LoaderDrView? = null

    companion object {
        fun newInstance(id: Long, fileTitle: String): FileInfoScreen {
            val screen = FileInfoScreen()
            // The new bundle is built only when the screen has no arguments yet; existing
            // arguments are kept, and then neither the id nor the title is written.
            screen.arguments = screen.arguments ?: Bundle().apply {
                putLong(ARG_FILE_ID, id)
                putString(ARG_FILE_TITLE, fileTitle)
            }
            return screen
        }

        private const val ARG_FILE_ID = "ARG_FILE_ID"
        private const val ARG_FILE_TITLE = "ARG_FILE_TITLE"

        private const val ITEM_CODE_DOWNLOAD = "ITEM_CODE_DOWNLOAD"
        private const val ITEM_CODE_CHANGE = "ITEM_CODE_CHANGE"
        private const val ITEM_CODE_CANCEL = "ITEM_CODE_CANCEL"
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so this is null only when there are no arguments
     * at all. Being lazy, it is read once, on first use after the arguments are set.
     */
    private val fileId: Long? by lazy { arguments?.getLong(ARG_FILE_ID) }
    /**
     * The id reaches the view model's factory as a Koin parameter, and it may be null.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(fileId) }
    private val themeRepository: ThemeRepository by inject()
    private val translationsRepository: TranslationsRepository by inject()


    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        tvTitle = view.findViewById(R.id.tvTitle)
        bMore = view.findViewById(R.id.bMore)
        ivImage = view.findViewById(R.id.ivImage)
        ivIcon = view.findViewById(R.id.ivIcon)
        tvFileName = view.findViewById(R.id.tvFileName)
        tvUploadDate = view.findViewById(R.id.tvUploadDate)
        tvFileType = view.findViewById(R.id.tvFileType)
        nsvContent = view.findViewById(R.id.nsvContent)
        pbLoader = view.findViewById(R.id.pbLoader)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        // The title comes straight from the arguments, so it shows before any content loads;
        // requireArguments throws if none were set.
        tvTitle?.text = requireArguments().getString(ARG_FILE_TITLE)
        bMore?.setOnClickListener { showMore() }

        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> {
                    setLoaderVisibility(true)
                }
                is ScreenState.Content -> {
                    showFileInfo(it.item)
                }
            }
        }
    }

    /**
     * The isImage flag picks which of the two image views is shown. The loader is hidden only
     * after every field has been filled.
     */
    private fun showFileInfo(file: FilePresModel) {
        if (file.isImage) {
            ivImage?.let {
                // Center crop runs before the 5 dp rounded corners, so the corners apply to the
                // cropped image. The same placeholder is used while loading, on error and for a
                // null url.
                GlideApp.with(it.context)
                    .load(file.url)
                    .transform(CenterCrop(), RoundedCorners(dp(5, it.context)))
                    .placeholder(R.drawable.placeholder_file)
                    .error(R.drawable.placeholder_file)
                    .fallback(R.drawable.placeholder_file)
                    .into(it)
            }
            ivImage?.visible()
            ivIcon?.gone()
        } else {
            ivIcon?.setImageResource(file.iconRes)
            ivImage?.gone()
            ivIcon?.visible()
        }
        tvFileName?.text = file.name
        tvUploadDate?.text = file.date
        tvFileType?.text = file.type
        setLoaderVisibility(false)
    }

    /**
     * The lists are exact mirrors. With true, nsvContent and bMore are hidden and pbLoader is
     * shown; with false, pbLoader is hidden and both are shown. afterAction runs when the
     * animation ends, and the callers here leave it as a no-op.
     */
    private fun setLoaderVisibility(isVisible: Boolean, afterAction: () -> Unit = {}) {
        goneAndShowAnimation(
            goneViews = if (isVisible) listOf(nsvContent, bMore) else listOf(pbLoader),
            visibleViews = if (isVisible) listOf(pbLoader) else listOf(nsvContent, bMore),
            onAnimationEndCallback = afterAction
        )
    }

    private fun showMore() {
        screensManager.showScreen(createMenu())
    }

    /**
     * The menu has two groups: change and save first, then cancel on its own. isLast marks the
     * final item of each group. Labels come from the translation cache, except the cancel text,
     * which is fixed.
     */
    private fun createMenu() = ItemsPopup().apply {
        setItems(listOf(
            DialogItemsGroup(
                listOf(
                    DialogItem(
                        null,
                        ITEM_CODE_CHANGE,
                        translationsRepository.findTranslationInCache("menu.file.change"),
                        themeRepository.findColor(ColorCodes.POLLAR6)
                    ),
                    DialogItem(
                        null,
                        ITEM_CODE_DOWNLOAD,
                        translationsRepository.findTranslationInCache("menu.file.save"),
                        themeRepository.findColor(ColorCodes.POLLAR6),
                        isLast = true
                    )
                )
            ),
            DialogItemsGroup(
                listOf(
                    DialogItem(
                        null,
                        ITEM_CODE_CANCEL,
                        "Отмена",
                        themeRepository.findColor(ColorCodes.POLLAR5),
                        isLast = true
                    )
                )
            )
        ))
        // The cancel code and any other code match no branch, so choosing them does nothing here.
        onItemSelected = {
            when (it.code) {
                ITEM_CODE_CHANGE -> showFileEditor()
                ITEM_CODE_DOWNLOAD -> viewModel.downloadFile()
            }
        }
    }

    private fun showFileEditor() {
        // With no id, the editor is not opened. The title passed on comes from the view model's
        // metadata, not from the title argument.
        val fileId = fileId ?: return
        screensManager.showScreen(FileEditorScreen.newInstance(fileId, viewModel.fileMetadata.title))
    }
}
