/*
 * Shows the details of one consultation. `newInstance` stores the consultation id in the
 * arguments, and the view model receives that id through Koin parameters. `initView` binds the
 * views, applies theme colours and sends each click to the view model. It then observes
 * `screenState` and `likeStatus`. A Loading state swaps the content for the loader, while a
 * Content state fills the doctor, clinic, time, price and payment views. `setState` then picks the
 * type label, the status hint and which action buttons are shown, using one of three policies:
 * duty, in-clinic (type 2) or online.
 */
package ru.velnevan.app.ui.consultation_details

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class ConsultationDetailsScreen : MvvmScreen<ViewModel>(R.layout.s_consultation_details) {

    /**
     * The Koin `viewModel` delegate is lazy, so the `parametersOf` lambda runs on first access.
     * That first access happens in `initView`, after construction, so the `consultationId` lazy
     * property further down is already set up. Reading it calls `requireArguments`, so the screen
     * must be created through `newInstance`.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(consultationId) }

    /**
     * Supplies the localized strings for the payment labels, the type label, the chat button and
     * the status hints, all looked up by key from its cache.
     */
    private val translationsRepository: TranslationsRepository by inject()
    /**
     * Supplies themed colours. Its `findColor` is used in two forms: one that can return null and
     * needs an elvis fallback, and one that takes the fallback colour as a second argument.
     */
    private val themeRepository: ThemeRepository by inject()

    /**
     * Every view field starts as null and is assigned in `initView`. All uses go through `?.`, so
     * a missing view id in the layout, or a state arriving before binding, turns the update into a
     * no-op instead of a crash.
     */
    private var svContent: NestedScrollView? = null
    private var bDoctorDetails: LinearLayout? = null
    private var vgIconWrapper: FrameLayout? = null
    private var ivAvatarPlaceholder: DrImageView? = null
    private var ivAvatar: AppCompatImageView? = null
    private var tvSpecializationAndExp: TranslatableTextDrView? = null
    private var tvName: TranslatableTextDrView? = null
    private var tvTypeText: TranslatableTextDrView? = null
    private var tvConsultationFailedHint: TranslatableTextDrView? = null
    private var vgClinicContainer: LinearLayout? = null
    private var tvClinicTitle: TranslatableTextDrView? = null
    private var vgClinicAddressContainer: LinearLayout? = null
    private var tvClinicAddress: TranslatableTextDrView? = null
    private var tvDateTime: TranslatableTextDrView? = null
    private var tvPatientName: TranslatableTextDrView? = null
    private var tvPrice: TranslatableTextDrView? = null
    private var tvIsPayed: TranslatableTextDrView? = null
    private var tvNotPayed: TranslatableTextDrView? = null
    private var bPayConsultation: TranslatableTextDrView? = null
    private var bCancelConsultation: TranslatableTextDrView? = null
    private var bOpenChat: TranslatableTextDrView? = null
    private var bShowChat: TranslatableTextDrView? = null
    private var bCreateOrder: TranslatableTextDrView? = null
    private var vgToolbar: LinearLayout? = null
    private var bBack: DrImageView? = null
    private var bLike: DrImageView? = null

    //loader
    private var pbLoadConsultation: LoaderDrView? = null

    /**
     * Binds every view first, because the theming, the click listeners and the observers below all
     * act on these fields. Observation is started last so that any state delivered right away
     * finds the views already bound.
     */
    override fun initView(view: View) {
        svContent = view.findViewById(R.id.svContent)
        bDoctorDetails = view.findViewById(R.id.bDoctorDetails)
        vgIconWrapper = view.findViewById(R.id.vgIconWrapper)
        ivAvatarPlaceholder = view.findViewById(R.id.ivAvatarPlaceholder)
        ivAvatar = view.findViewById(R.id.ivAvatar)
        tvSpecializationAndExp = view.findViewById(R.id.tvSpecializationAndExp)
        tvName = view.findViewById(R.id.tvName)
        tvTypeText = view.findViewById(R.id.tvTypeText)
        tvConsultationFailedHint = view.findViewById(R.id.tvConsultationFailedHint)
        vgClinicContainer = view.findViewById(R.id.vgClinicContainer)
        tvClinicTitle = view.findViewById(R.id.tvClinicTitle)
        vgClinicAddressContainer = view.findViewById(R.id.vgClinicAddressContainer)
        tvClinicAddress = view.findViewById(R.id.tvClinicAddress)
        tvDateTime = view.findViewById(R.id.tvDateTime)
        tvPatientName = view.findViewById(R.id.tvPatientName)
        tvPrice = view.findViewById(R.id.tvPrice)
        tvIsPayed = view.findViewById(R.id.tvIsPayed)
        tvNotPayed = view.findViewById(R.id.tvNotPayed)
        bPayConsultation = view.findViewById(R.id.bPayConsultation)
        bCancelConsultation = view.findViewById(R.id.bCancelConsultation)
        bOpenChat = view.findViewById(R.id.bOpenChat)
        bShowChat = view.findViewById(R.id.bShowChat)
        bCreateOrder = view.findViewById(R.id.bCreateOrder)
        vgToolbar = view.findViewById(R.id.vgToolbar)
        bBack = view.findViewById(R.id.bBack)
        bLike = view.findViewById(R.id.bLike)
        pbLoadConsultation = view.findViewById(R.id.pbLoadConsultation)

        // Each action button gets a background from `themeRepository`, built from the two colour
        // codes passed in. The pay button passes `ACCENT2` twice, while the other buttons pair a
        // `LEAD` code with `COAL2`.
        bPayConsultation?.setThemeBackground(
            themeRepository,
            ColorCodes.ACCENT2,
            ColorCodes.ACCENT2,
        )
        bCancelConsultation?.setThemeBackground(
            themeRepository,
            ColorCodes.LEAD1,
            ColorCodes.COAL2,
        )
        bOpenChat?.setThemeBackground(
            themeRepository,
            ColorCodes.LEAD2,
            ColorCodes.COAL2,
        )
        bShowChat?.setThemeBackground(
            themeRepository,
            ColorCodes.LEAD1,
            ColorCodes.COAL2,
        )
        bCreateOrder?.setThemeBackground(
            themeRepository,
            ColorCodes.LEAD2,
            ColorCodes.COAL2,
        )
        // When the screen has no context, the `let` yields null and the wrapper's background is
        // set to null.
        vgIconWrapper?.background = context?.let { ColorUtils.drawableOval(it, ColorCodes.LEAD1) }


        bBack?.setOnClickListener {
            screensManager.closeUntil(ConsultationDetailsScreen::class.java, true)
        }

        // Only asks the view model to toggle the like. The button's tint changes later, when
        // `likeStatus` emits and `refreshLikeStatusView` runs.
        bLike?.setOnClickListener {
            viewModel.changeLikeStatus()
        }

        bCancelConsultation?.setOnClickListener {
            viewModel.cancelConsultation()
        }

        bOpenChat?.setOnClickListener {
            viewModel.openChat()
        }

        bShowChat?.setOnClickListener {
            viewModel.showChat()
        }

        bCreateOrder?.setOnClickListener {
            viewModel.createOrder()
        }

        bPayConsultation?.setOnClickListener {
            viewModel.payConsultation()
        }

        bDoctorDetails?.setOnClickListener {
            viewModel.showDoctorDetails()
        }

        // Loading hides the content and shows the loader. Content fills every view and then runs
        // `setState`, so each emission redraws the whole screen from the model.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> {
                    showLoader()
                }
                is ScreenState.Content -> {
                    showConsultation(state.item)
                }
            }
        }

        // Like changes re-tint only the like button, without rebuilding the rest of the content.
        observe(viewModel.likeStatus, ::refreshLikeStatusView)
    }

    /**
     * Fills the screen from one model. Views whose visibility depends on payment or doctor kind
     * are set on every call, so reusing the screen for a new model never leaves stale visibility
     * behind; the clinic title and address text are the exception, since they are only written in
     * the non-assistant branch.
     */
    private fun showConsultation(model: ConsultationPresModel) {
        ivAvatar?.let {
            // Clears the previous image first. Without this, a model with no avatar would keep
            // showing the avatar from the previous state.
            it.setImageDrawable(null)
            if (model.doctor.avatar != null) {
                // Glide sizes the request to 128dp, crops it to a circle and cross-fades it into
                // the view.
                GlideApp
                    .with(it.context)
                    .load(model.doctor.avatar)
                    .override(dp(128, it.context))
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(it)
            }
        }

        tvSpecializationAndExp?.text = model.doctor.specializationAndExp
        tvName?.text = model.doctor.name

        // Assistants and fake doctors get no like button and no clinic block. In that case the
        // clinic title and address text are not written either.
        if (model.isAssistant || model.doctorFake) {
            bLike?.gone()
            vgClinicContainer?.gone()
            vgClinicAddressContainer?.gone()
        } else {
            bLike?.let {
                // The liked state uses `ACCENT4` and the not-liked state uses `COAL2`. If the
                // theme has no such colour, the colour resource is used instead. These are the
                // same colours that `refreshLikeStatusView` uses.
                it.setTintColor(
                    if (model.doctor.liked) {
                        themeRepository.findColor(ColorCodes.ACCENT4)
                            ?: it.context?.getColorCompat(R.color.accent_4)
                    } else {
                        themeRepository.findColor(ColorCodes.COAL2)
                            ?: it.context?.getColorCompat(R.color.coal_2)
                    }
                )
            }

            tvClinicTitle?.text = model.clinicTitle
            // The address row is hidden when the address is null, but the text is still assigned,
            // so it is simply cleared.
            vgClinicAddressContainer?.goneIf(model.clinicAddress == null)
            tvClinicAddress?.text = model.clinicAddress
        }

        tvName?.goneIf(model.doctorFake)
        tvDateTime?.text = model.consultationTime
        tvPrice?.text = model.price
        tvPatientName?.text = model.medcard.name
        // The "not paid" label shows only when the consultation is neither free nor paid. For
        // example, isFree=false and isPayed=false makes it visible, while isFree=true hides it
        // whatever the payment state.
        tvNotPayed?.goneIf(model.isFree || model.isPayed)
        // In-clinic consultations (type 2) always show the paid label, with the in-clinic text.
        // For other types it is shown only when the consultation is paid and not free.
        if (model.type == 2L) {
            tvIsPayed?.visible()
        } else {
            tvIsPayed?.goneIf(model.isFree || !model.isPayed)
        }
        tvIsPayed?.text = if (model.type == 2L) {
            translationsRepository.findTranslationInCache("consultation.paid.inclinic")
        } else {
            translationsRepository.findTranslationInCache("consultation.paid.title")
        }
        // The pay button is hidden for in-clinic consultations and for consultations already paid.
        bPayConsultation?.goneIf(model.type == 2L || model.isPayed)
        // The view policy that `setState` calls below sets `bOpenChat` again in each of its
        // branches, so the visibility set here does not last.
        bOpenChat?.goneIf(!model.isPayed)
        // Ended consultations label the chat button as history; every other status gets the plain
        // chat title.
        bShowChat?.text = if (model.status == ConsultationStatus.ENDED) {
            translationsRepository.findTranslationInCache("result.consultation.history.chat")
        } else {
            translationsRepository.findTranslationInCache("consultation.chat.title")
        }

        // The like button is shown here only when the branch above did not hide it.
        goneAndShowAnimation(
            goneViews = listOf(pbLoadConsultation),
            visibleViews = if (model.isAssistant || model.doctorFake) {
                listOf(svContent)
            } else {
                listOf(svContent, bLike)
            },
        )

        // Must run after the payment views above, because it decides the final visibility of the
        // cancel, chat and repeat-order buttons.
        setState(model)
    }

    /**
     * Every choice here keys off `type == 2L` (in-clinic) or else online. The only exception is
     * the button policy, where `isDuty` takes priority over the type.
     */
    private fun setState(model: ConsultationPresModel) {
        tvTypeText?.let {
            it.text = if (model.type == 2L) {
                translationsRepository.findTranslationInCache("consultation.type.clinic.title")
            } else {
                translationsRepository.findTranslationInCache("consultation.type.online.title")
            }
            // The text colour, stroke and fill all come from one colour: `ACCENT4` for in-clinic
            // and `LEAD2` otherwise, with the colour resource passed as the fallback to
            // `findColor`.
            it.setTextColor(
                 if (model.type == 2L) {
                     themeRepository.findColor(
                         ColorCodes.ACCENT4,
                         it.context.getColorCompat(R.color.accent_4),
                     )
                 } else {
                     themeRepository.findColor(
                         ColorCodes.LEAD2,
                         it.context.getColorCompat(R.color.lead_2),
                     )
                 }
            )
            // Builds a tag-shaped background with 8dp corners and a 1dp stroke in the same colour
            // as the text.
            it.background = GradientDrawable().apply {
                cornerRadius = dp(8, it.context).toFloat()
                setStroke(
                    dp(1, it.context),
                    if (model.type == 2L) {
                        themeRepository.findColor(
                            ColorCodes.ACCENT4,
                            it.context.getColorCompat(R.color.accent_4),
                        )
                    } else {
                        themeRepository.findColor(
                            ColorCodes.LEAD2,
                            it.context.getColorCompat(R.color.lead_2),
                        )
                    }
                )
                // The fill uses the text colour with alpha set to 25 out of 255, about 10%
                // opacity, so the tag reads as a faint tint of its border colour.
                setColor(
                    androidx.core.graphics.ColorUtils.setAlphaComponent(
                        if (model.type == 2L) {
                            themeRepository.findColor(
                                ColorCodes.ACCENT4,
                                it.context.getColorCompat(R.color.accent_4),
                            )
                        } else {
                            themeRepository.findColor(
                                ColorCodes.LEAD2,
                                it.context.getColorCompat(R.color.lead_2),
                            )
                        },
                        25
                    )
                )
            }
        }
        // For in-clinic consultations the hint comes from the status alone, and payment is not
        // consulted. Any status not listed falls to the `else` branch.
        if (model.type == 2L) {
            tvConsultationFailedHint?.text = when (model.status) {
                ConsultationStatus.CANCELED -> {
                    translationsRepository
                        .findTranslationInCache("consultation.type.clinic.description.canceled")
                }
                ConsultationStatus.CONNECTED -> {
                    translationsRepository
                        .findTranslationInCache("consultation.type.clinic.description.started")
                }
                ConsultationStatus.NEW,
                ConsultationStatus.WAITING -> {
                    translationsRepository
                        .findTranslationInCache("consultation.type.clinic.description.plan")
                }
                ConsultationStatus.FILLED -> {
                    translationsRepository
                        .findTranslationInCache("consultation.type.clinic.description.filled")
                }
                ConsultationStatus.COMPLETED_UNSUCCESSFULLY -> {
                    translationsRepository
                        .findTranslationInCache("consultation.type.clinic.description.completed.unsuccessfully")
                }
                ConsultationStatus.ENDED -> {
                    translationsRepository
                        .findTranslationInCache("consultation.type.clinic.description.ended")
                }
                else -> {
                    translationsRepository
                        .findTranslationInCache("consultation.type.online.description.processed")
                }
            }
        } else {
            // For online consultations, an unpaid one always gets the need-to-pay hint, whatever
            // its status. For example, a CANCELED unpaid consultation still shows need-pay.
            tvConsultationFailedHint?.text = when {
                !model.isPayed -> {
                    translationsRepository
                        .findTranslationInCache("consultation.type.online.description.need.pay")
                }
                else -> {
                    // For online consultations, WAITING maps to the "started" key and CONNECTED to
                    // the "connected" key. In the in-clinic branch above, CONNECTED maps to
                    // "started".
                    when (model.status) {
                        ConsultationStatus.CONNECTED -> {
                            translationsRepository
                                .findTranslationInCache("consultation.type.online.description.connected")
                        }
                        ConsultationStatus.WAITING -> {
                            translationsRepository
                                .findTranslationInCache("consultation.type.online.description.started")
                        }
                        ConsultationStatus.NEW -> {
                            translationsRepository
                                .findTranslationInCache("consultation.type.online.description.plan")
                        }
                        ConsultationStatus.FILLED -> {
                            translationsRepository
                                .findTranslationInCache("consultation.type.online.description.filled")
                        }
                        ConsultationStatus.COMPLETED_UNSUCCESSFULLY -> {
                            translationsRepository
                                .findTranslationInCache("consultation.type.online.description.completed.unsuccessfully")
                        }
                        ConsultationStatus.ENDED -> {
                            translationsRepository
                                .findTranslationInCache("consultation.type.online.description.ended")
                        }
                        ConsultationStatus.CANCELED -> {
                            translationsRepository
                                .findTranslationInCache("consultation.type.online.description.canceled")
                        }
                        else -> {
                            translationsRepository
                                .findTranslationInCache("consultation.type.online.description.processed")
                        }
                    }
                }
            }
        }
        // The repeat-order button follows `canRepeatOrder` in every policy, since none of the
        // policy methods touch it.
        bCreateOrder?.goneIf(!model.canRepeatOrder)
        // The duty check comes first, so a duty consultation uses the duty policy even when its
        // type is 2.
        if (model.isDuty) {
            setDutyViewPolicy(model)
        } else if (model.type == 2L) {
            setOfflineViewPolicy(model)
        } else {
            setOnlineViewPolicy(model)
        }
    }

    /**
     * Duty consultations never show cancel. NEW, WAITING and CONNECTED show the open-chat button;
     * ENDED and FILLED show the chat-history button; any other status hides both.
     */
    private fun setDutyViewPolicy(model: ConsultationPresModel) {
        bCancelConsultation?.gone()

        when (model.status) {
            ConsultationStatus.NEW -> {
                bOpenChat?.visible()
                bShowChat?.gone()
            }
            ConsultationStatus.WAITING -> {
                bOpenChat?.visible()
                bShowChat?.gone()
            }
            ConsultationStatus.CONNECTED -> {
                bOpenChat?.visible()
                bShowChat?.gone()
            }
            ConsultationStatus.ENDED -> {
                bOpenChat?.gone()
                bShowChat?.visible()
            }
            ConsultationStatus.FILLED -> {
                bOpenChat?.gone()
                bShowChat?.visible()
            }
            else -> {
                bOpenChat?.gone()
                bShowChat?.gone()
            }
        }
    }

    /**
     * Online policy: only NEW can show cancel, and only when `canNotClosed` is false. Active
     * statuses (NEW, WAITING, CONNECTED) open the chat, finished ones (FILLED, ENDED) show it, and
     * any other status hides all three buttons.
     */
    private fun setOnlineViewPolicy(model: ConsultationPresModel) {
        when (model.status) {
            ConsultationStatus.NEW -> {
                bOpenChat?.visible()
                if (model.canNotClosed) {
                    bCancelConsultation?.gone()
                } else {
                    bCancelConsultation?.visible()
                }
                bShowChat?.gone()
            }
            ConsultationStatus.WAITING -> {
                bOpenChat?.visible()
                bCancelConsultation?.gone()
                bShowChat?.gone()
            }
            ConsultationStatus.CONNECTED -> {
                bOpenChat?.visible()
                bCancelConsultation?.gone()
                bShowChat?.gone()
            }
            ConsultationStatus.FILLED -> {
                bOpenChat?.gone()
                bCancelConsultation?.gone()
                bShowChat?.visible()
            }
            ConsultationStatus.ENDED -> {
                bOpenChat?.gone()
                bCancelConsultation?.gone()
                bShowChat?.visible()
            }
            else -> {
                bOpenChat?.gone()
                bCancelConsultation?.gone()
                bShowChat?.gone()
            }
        }
    }

    /**
     * In-clinic consultations have no chat, so both chat buttons are hidden whatever the status.
     * Cancel is offered only while the status is NEW, WAITING or CONNECTED.
     */
    private fun setOfflineViewPolicy(model: ConsultationPresModel) {
        bOpenChat?.gone()
        bShowChat?.gone()

        when (model.status) {
            ConsultationStatus.NEW -> {
                bCancelConsultation?.visible()
            }
            ConsultationStatus.WAITING -> {
                bCancelConsultation?.visible()
            }
            ConsultationStatus.CONNECTED -> {
                bCancelConsultation?.visible()
            }
            ConsultationStatus.FILLED -> {
                bCancelConsultation?.gone()
            }
            ConsultationStatus.ENDED -> {
                bCancelConsultation?.gone()
            }
            else -> {
                bCancelConsultation?.gone()
            }
        }
    }

    /**
     * The like button is hidden together with the content, and `showConsultation` brings it back
     * only when it applies to the model.
     */
    private fun showLoader() {
        goneAndShowAnimation(
            goneViews = listOf(svContent, bLike),
            visibleViews = listOf(pbLoadConsultation),
        )
    }

    /**
     * Uses the same theme codes and resource fallbacks as the like tint in `showConsultation`, so
     * toggling matches the initial render.
     */
    private fun refreshLikeStatusView(liked: Boolean) {
        bLike?.let {
            it.setTintColor(
                if (liked) {
                    themeRepository.findColor(ColorCodes.ACCENT4)
                        ?: it.context?.getColorCompat(R.color.accent_4)
                } else {
                    themeRepository.findColor(ColorCodes.COAL2)
                        ?: it.context?.getColorCompat(R.color.coal_2)
                }
            )
        }
    }

    companion object {

        private const val ARG_CONSULTATION_ID = "ARG_CONSULTATION_ID"

        /**
         * A new fragment has no arguments yet, so a Bundle holding the id is created and attached.
         * The screen's `consultationId` reads this id back.
         */
        fun newInstance(consultationId: Long): ConsultationDetailsScreen {
            val fragment = ConsultationDetailsScreen()
            var args = fragment.arguments
            if (args == null) {
                args = Bundle()
                args.putLong(ARG_CONSULTATION_ID, consultationId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Read lazily, once, on first access. `requireArguments` throws if no arguments were set, and
     * `Bundle.getLong` returns 0 when the key is missing.
     */
    private val consultationId: Long by lazy {
        requireArguments().getLong(ARG_CONSULTATION_ID)
    }
}
