/*
 * Builds the medical-card creation form: initView binds each widget from the layout, styles the
 * photo button and the ready button from theme colors, then wires user input one way and ViewModel
 * state the other. Text fields push their full text to the ViewModel after every edit, while the
 * birthday, gender, relationship and photo widgets only report clicks and get their displayed
 * values back through observed ViewModel streams. The ready button's enabled state is likewise
 * driven by the ViewModel, and tapping it opens a confirmation popup rather than saving directly.
 * All view fields are nullable and touched through safe calls.
 */
package ru.velnevan.app.ui.create_medcard

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import java.io.File

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.create_medcard.confirm.ConfirmCreateMedcardPopup
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.views.EditTextWithTitleDrView
import ru.velnevan.app.views.TextViewWithTitleDrView

class CreateMedcardScreen : MvvmScreen<ViewModel>(R.layout.s_create_medcard) {

    /**
     * Resolved through Koin, which builds it from createMedcardScreenModule's factory.
     */
    override val viewModel: ViewModel by viewModel()
    private val themeRepository: ThemeRepository by inject()

    /**
     * Populated only in initView; every use goes through a safe call, so a lookup that yields null
     * simply disables that widget's wiring.
     */
    private var bBack: ImageView? = null
    private var bReady: TextView? = null
    private var vgPhotoContainer: ViewGroup? = null
    private var etSurname: EditTextWithTitleDrView? = null
    private var etName: EditTextWithTitleDrView? = null
    private var etLastName: EditTextWithTitleDrView? = null
    private var tvBirthday: TextViewWithTitleDrView? = null
    private var tvGender: TextViewWithTitleDrView? = null
    private var tvRelationship: TextViewWithTitleDrView? = null
    private var etAddress: EditTextWithTitleDrView? = null
    private var ivPhotoIcon: ImageView? = null
    private var ivPhoto: ImageView? = null

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        bReady = view.findViewById(R.id.bReady)
        vgPhotoContainer = view.findViewById(R.id.vgPhotoContainer)
        etSurname = view.findViewById(R.id.etSurname)
        etName = view.findViewById(R.id.etName)
        etLastName = view.findViewById(R.id.etLastName)
        tvBirthday = view.findViewById(R.id.tvBirthday)
        tvGender = view.findViewById(R.id.tvGender)
        tvRelationship = view.findViewById(R.id.tvRelationship)
        etAddress = view.findViewById(R.id.etAddress)
        ivPhotoIcon = view.findViewById(R.id.ivPhotoIcon)
        ivPhoto = view.findViewById(R.id.ivPhoto)

        // Round photo button with a translucent ripple
        vgPhotoContainer?.run {
            background = RippleDrawable(
                    ColorStateList.valueOf(
                            androidx.core.graphics.ColorUtils.setAlphaComponent(
                                    ColorUtils.findColor(context, ColorCodes.LEAD2), 51
                            )
                    ),
                    GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(ColorUtils.findColor(context, ColorCodes.LEAD1))
                    },
                    null
            )
        }
        ivPhotoIcon?.setTintColor(ColorUtils.findColor(requireContext(), ColorCodes.LEAD2))
        bReady?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        // The keyboard is hidden first so it is not left open over the confirmation popup.
        bReady?.setOnClickListener {
            hideSoftwareKeyboard()
            // The popup goes onto the screen stack above this form.
            screensManager.showScreen(ConfirmCreateMedcardPopup())
        }

        vgPhotoContainer?.setOnClickListener {
            viewModel.changePhoto()
        }

        // Each edit sends the whole current text, not a delta, so the ViewModel always holds the
        // latest full value; the other two TextWatcher callbacks are intentionally empty.
        etSurname?.input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.onSurnameChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        etName?.input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.onNameChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        etLastName?.input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.onLastNameChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The three selector fields only signal a click; their text changes solely through the
        // observers below.
        tvBirthday?.setOnClickListener {
            viewModel.onSelectBirthdayClicked()
        }
        tvGender?.setOnClickListener {
            viewModel.onSelectGenderClicked()
        }
        tvRelationship?.setOnClickListener {
            viewModel.onSelectRelationshipsClicked()
        }
        etAddress?.input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.onAddressChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Subscribes each ViewModel stream to the matching refresh method, so the ViewModel is the
        // single source for the photo, button state and selected values.
        with(viewModel) {
            observe(emcPhoto, ::refreshPhoto)
            observe(readyButtonEnabled, ::setReadyButtonEnabled)
            observe(birthdayDate, ::refreshBirthdayDate)
            observe(gender, ::refreshGender)
            observe(relationships, ::refreshRelationships)
        }
    }

    /**
     * Gated by the ViewModel's readyButtonEnabled stream, not by any local check of the fields.
     */
    private fun setReadyButtonEnabled(enabled: Boolean) {
        bReady?.isEnabled = enabled
    }

    /**
     * Clearing first cancels any load still pending on this view, so an older photo request cannot
     * finish after a newer one; the request is then sized to the view's current width and height
     * and cropped to a circle.
     */
    private fun refreshPhoto(photo: File?) {
        ivPhoto?.run {
            GlideApp.with(context).clear(this)
            GlideApp.with(context).load(photo).override(width, height).circleCrop().into(this)
        }
    }

    /**
     * Shows whatever string the ViewModel emits, already formatted for display.
     */
    private fun refreshRelationships(relationship: String) {
        tvRelationship?.text = relationship
    }

    private fun refreshBirthdayDate(birthday: String) {
        tvBirthday?.text = birthday
    }

    private fun refreshGender(gender: String) {
        tvGender?.text = gender
    }
}
