/*
 * Shows one medical card: a header with the avatar, name, relationship and birthday, and a list of
 * consultations, all driven by a Koin view model built with the card id taken from the arguments.
 * initView binds the view fields, themes and wires them, then observes the view model. Loading
 * puts the list into progress, Medcard fills the header, and Content fills the list. Events open a
 * consultation or close the screen. The edit button opens a popup whose delete item calls
 * deleteMedcard on the view model.
 */
package ru.velnevan.app.ui.main.medcard

import android.graphics.Matrix
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackgroundColor
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.consultation_results.ConsultationResultsScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.isVisible
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup
import java.io.File

class MedcardScreen : MvvmScreen<ViewModel>(R.layout.f_main_medcard) {

    companion object {
        private const val ARG_MEDCARD_ID = "ARG_MEDCARD_ID"

        /**
         * A null id leaves the bundle empty, so medcardId resolves to null and initView hides the
         * back button.
         */
        fun newInstance(
            medcardId: Long? = null
        ): MedcardScreen {
            return MedcardScreen().apply {
                arguments = arguments ?: Bundle().also {
                    if (medcardId != null) {
                        it.putLong(ARG_MEDCARD_ID, medcardId)
                    }
                }
            }
        }

        private const val ITEM_CODE_DELETE_MEDCARD = "ITEM_CODE_DELETE_MEDCARD"
        private const val ITEM_CODE_CANCEL = "ITEM_CODE_CANCEL"
    }

    /* DI */

    private val translationsRepository by inject<TranslationsRepository>()

    private val themeRepository by inject<ThemeRepository>()

    /**
     * medcardId is lazy, so the arguments are read when the view model is first created, and the
     * same id is passed as its parameter.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(medcardId) }

    /* Fields */

    private val medcardId: Long? by lazy {
        // A missing key returns the default 0, and takeIf turns 0 or any negative value into null,
        // so newInstance(0) acts the same as newInstance().
        arguments?.getLong(ARG_MEDCARD_ID, 0L)?.takeIf { it > 0 }
    }

    // Views below are filled in by FindViewsDelegate.findViewsByIds
    private val findViewsDelegate = FindViewsDelegate(this)

    /**
     * These fields stay null until initView runs the delegate, and every use goes through ?., so a
     * view that is not found is skipped without an error.
     */
    var ivAddPhotoBackground: ImageView? = null

    var bBack: ImageView? = null

    var bEdit: ImageView? = null

    var ivAvatar: ImageView? = null

    var rvConsultations: ListWidget? = null

    var vgMedcardInfoContainer: ViewGroup? = null

    var vgAvatarWrapper: ViewGroup? = null

    var ivAvatarPlaceholder: ImageView? = null

    var tvName: TextView? = null

    var tvRelationship: TextView? = null

    var tvBirthday: TextView? = null

    var vgContent: ViewGroup? = null

    var pbLoadMedcard: LoaderDrView? = null

    var vgFullScreenLoader: ViewGroup? = null

    var vLockConsultations: View? = null

    /* Lifecycle */

    override fun initView(view: View) {
        // This must run before the theming and the observers, or every later ?. call here would
        // act on null and do nothing.
        findViewsDelegate.findViewsByIds(view)

        vgMedcardInfoContainer?.setThemeBackgroundColor(themeRepository, ColorCodes.COAL2)

        vgAvatarWrapper?.apply {
            // Paints an oval in the LEAD1 colour behind the avatar.
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ColorUtils.findColor(context, ColorCodes.LEAD1))
            }
        }

        ivAvatarPlaceholder?.apply {
            setTintColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
        }

        // Shift the background image up by 68dp
        ivAddPhotoBackground?.apply {
            // The offset is converted from dp to pixels, so with a density of 2 the image moves up
            // 136px. ImageView applies imageMatrix only when its scale type is MATRIX.
            imageMatrix = Matrix().apply {
                setTranslate(0f, -68.dp(this@MedcardScreen.context).toFloat())
            }
        }

        bBack?.setOnClickListener { screensManager.closeTopScreen() }

        bEdit?.setOnClickListener { showEditMenu() }

        ivAvatar?.setOnClickListener { viewModel.changePhoto() }

        rvConsultations?.emptyItemsMessage(
            translationsRepository.findTranslationInCache("medical.card.consultation.empty")
        )

        // The back button shows only when the screen was opened for a specific card.
        setBackButtonVisibility(medcardId != null)

        with(viewModel) {
            // Each state goes to one handler: Loading shows list progress, Medcard fills the
            // header, and Content replaces the list items.
            observe(screenState) {
                when (it) {
                    is ScreenState.Loading -> handleScreenStateLoading()
                    is ScreenState.Medcard -> refreshMedcard(it.item, it.animated, it.editable)
                    is ScreenState.Content -> refreshConsultationResults(it.items)
                }
            }
            observe(screeEvent) {
                when (it) {
                    is ScreenEvent.Consultation -> showConsultationResultScreen(it.id)
                    is ScreenEvent.Close -> screensManager.closeTopScreen()
                }
            }
            // Function references receive the emitted value directly.
            // setFullScreenLoaderVisibility keeps its default empty callback.
            observe(refreshPhoto, ::refreshPhoto)
            observe(setFullScreenLoaderVisibility, ::setFullScreenLoaderVisibility)
            observe(setLockConsultationsViewVisibility, ::setLockConsultationsViewVisibility)
        }
    }

    private fun refreshMedcard(model: MedcardPresModel, animated: Boolean, editable: Boolean) {
        ivAvatar?.run {
            // Clearing the image first stops a previous avatar from staying on screen when the new
            // model has no avatar.
            setImageDrawable(null)
            if (model.avatar != null) {
                GlideApp.with(context)
                    .load(model.avatar)
                    .override(96.dp(context))
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this)
            }
        }
        tvName?.text = model.name
        tvRelationship?.text = model.relationship
        tvBirthday?.text = model.birthday
        // The header texts are set before showMedcard, so the content is already filled when it
        // first appears.
        showMedcard(animated, editable)
    }

    private fun showConsultationResultScreen(id: Long) {
        screensManager.showScreen(ConsultationResultsScreen.newInstance(id))
    }

    private fun refreshConsultationResults(list: List<WidgetItem>) {
        rvConsultations?.setDataHideProgress(list)
    }

    private fun handleScreenStateLoading() {
        rvConsultations?.setProgressAndItems(true)
    }

    private fun showMedcard(animated: Boolean, editable: Boolean) {
        // Once the content is visible, later Medcard states only update the texts. The edit button
        // keeps whatever visibility it got the first time.
        if (vgContent?.isVisible() == true) return
        if (animated) {
            // With animation, the loader fades out while the content fades in, together with the
            // edit button when the card is editable.
            goneAndShowAnimation(
                listOf<View?>(pbLoadMedcard),
                if (editable) listOf<View?>(vgContent, bEdit) else listOf<View?>(vgContent)
            )
        } else {
            vgContent?.visible()
            if (editable) {
                bEdit?.visible()
            }
            pbLoadMedcard?.gone()
        }
    }

    /**
     * This is used after a photo change, so it always shows the avatar placeholder while loading,
     * on error and for a null model.
     */
    private fun refreshPhoto(photo: File) {
        ivAvatar?.apply {
            GlideApp.with(context)
                .load(photo)
                .override(96.dp(context))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ic_avatar_placeholder)
                .error(R.drawable.ic_avatar_placeholder)
                .fallback(R.drawable.ic_avatar_placeholder)
                .signature(ObjectKey(photo.lastModified()))
                .into(this)
        }
    }

    private fun setFullScreenLoaderVisibility(
        visible: Boolean,
        onAnimationComplete: () -> Unit = {}
    ) {
        // When showing, the callback runs right after the show animation starts, not when it ends.
        // When hiding, it waits for the gone animation to end.
        if (visible) {
            showAnimation(listOf<View?>(vgFullScreenLoader))
            onAnimationComplete()
        } else {
            goneAnimation(
                listOf<View?>(vgFullScreenLoader),
                onAnimationEndCallback = onAnimationComplete
            )
        }
    }

    /* Utils */

    private fun setBackButtonVisibility(visible: Boolean) {
        bBack?.goneIf(!visible)
    }

    /**
     * The list and the lock overlay are mutually exclusive: true hides the consultations and shows
     * the lock view.
     */
    private fun setLockConsultationsViewVisibility(visible: Boolean) {
        rvConsultations?.goneIf(visible)
        vLockConsultations?.goneIf(!visible)
    }

    private fun showEditMenu() {
        screensManager.showScreen(createEditMenu())
    }

    private fun createEditMenu(): ItemsPopup {
        // Builds two groups: a delete item in the ACCENT2 colour, and a back item in POLLAR5.
        return ItemsPopup().apply {
            setItems(
                listOf(
                    DialogItemsGroup(
                        listOf(
                            DialogItem(
                                code = ITEM_CODE_DELETE_MEDCARD,
                                title = translationsRepository.findTranslationInCache("medcard.menu.delete"),
                                textColor = themeRepository.findColor(ColorCodes.ACCENT2)
                            )
                        )
                    ),
                    DialogItemsGroup(
                        listOf(
                            DialogItem(
                                code = ITEM_CODE_CANCEL,
                                title = translationsRepository.findTranslationInCache("medcard.menu.back"),
                                textColor = themeRepository.findColor(ColorCodes.POLLAR5)
                            )
                        )
                    )
                )
            )
            // Only the delete code triggers an action. Choosing the back item does nothing in this
            // handler.
            onItemSelected = {
                when (it.code) {
                    ITEM_CODE_DELETE_MEDCARD -> viewModel.deleteMedcard()
                }
            }
        }
    }
}
