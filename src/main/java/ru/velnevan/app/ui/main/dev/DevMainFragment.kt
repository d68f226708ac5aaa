/*
 * Builds a developer menu screen out of the f_main_dev layout. initView looks up sixteen TextView
 * rows by id, stores them in nullable fields and attaches a click listener to each one. Each
 * listener builds a new screen or popup object and passes it to screensManager.showScreen. The
 * fields are written only in initView and are only used there to attach listeners.
 */
package ru.velnevan.app.ui.main.dev

import android.os.Bundle
import android.view.View
import android.widget.TextView

import org.koin.core.component.KoinComponent

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.BaseFragment
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.create_appeal.CreateAppealScreen
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctor.DoctorScreenData
import ru.velnevan.app.ui.doctor_reviews.DoctorReviewsScreen
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.ui.documents.DocumentsScreen
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.confirm_phone.ConfirmPhoneRegistrationScreen
import ru.velnevan.app.ui.registration.esia.EsiaRegistrationScreen
import ru.velnevan.app.ui.registration.profile_check.ProfileCheckRegistrationScreen
import ru.velnevan.app.ui.registration.promo_code.EnterPromoCodeRegistrationScreen
import ru.velnevan.app.ui.registration.select_region.SelectRegionRegistrationScreen
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.ui.select_partner.SelectPartnerPopup
import ru.velnevan.app.ui.specialization_details.SpecializationDetailsScreen

// Developer menu: each button opens a single screen with test ids.
class DevMainFragment : BaseFragment(
    R.layout.f_main_dev
), KoinComponent {

    /**
     * Runs with the given view, so every lookup is scoped to that view's hierarchy. The lookups
     * must come before the listener blocks below, because each block reads the field that its
     * lookup set.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Inside with(view), findViewById resolves on the passed view and not on the fragment. The
        // generic type is inferred from the TextView? fields, so a matching id on a view that is
        // not a TextView fails with a ClassCastException when it is assigned.
        with(view) {
            tvCreateAppeals = findViewById(R.id.tvCreateAppeals)
            bSelectClinic = findViewById(R.id.bSelectClinic)
            bEnter = findViewById(R.id.bEnter)
            bSelectTime = findViewById(R.id.bSelectTime)
            bStartCreateOrder = findViewById(R.id.bStartCreateOrder)
            bEnterPromoCode = findViewById(R.id.bEnterPromoCode)
            bSpecializationDetails = findViewById(R.id.bSpecializationDetails)
            bReviews = findViewById(R.id.bReviews)
            bDoctors = findViewById(R.id.bDoctors)
            bDoctor = findViewById(R.id.bDoctor)
            bCheckProfile = findViewById(R.id.bCheckProfile)
            bSelectRegion = findViewById(R.id.bSelectRegion)
            bAgreements = findViewById(R.id.bAgreements)
            bCreatePinCode = findViewById(R.id.bCreatePinCode)
            bConfirmPhone = findViewById(R.id.bConfirmPhone)
            bEsia = findViewById(R.id.bEsia)

            // Each row uses a safe call. If the layout lacks the id, findViewById returns null and
            // that row gets no listener, with no crash. A new screen instance is built on every
            // click, so a double tap produces two separate objects.
            tvCreateAppeals?.setOnClickListener {
                screensManager.showScreen(CreateAppealScreen())
            }

            // Popups such as SelectPartnerPopup go through the same showScreen call as full
            // screens, so this menu makes no distinction between the two.
            bSelectClinic?.setOnClickListener {
                screensManager.showScreen(
                    SelectPartnerPopup()
                )
            }

            bEnter?.setOnClickListener {
                screensManager.showScreen(LoginPhoneScreen())
            }

            // Three positional Long arguments are passed, each the literal 1L. Changing the order
            // of the parameters in newInstance would silently swap them here, since all three
            // values are identical.
            bSelectTime?.setOnClickListener {
                screensManager.showScreen(
                    SelectAppointmentTimeScreen.newInstance(
                        1L,
                        1L,
                        1L
                    )
                )
            }

            bStartCreateOrder?.setOnClickListener {
                screensManager.showScreen(
                    ConfirmCreateOrderPopup()
                )
            }

            bEnterPromoCode?.setOnClickListener {
                screensManager.showScreen(
                    EnterPromoCodeRegistrationScreen()
                )
            }

            // Both the specialization details row and the reviews row below pass one fixed id, 1L,
            // to their factory.
            bSpecializationDetails?.setOnClickListener {
                screensManager.showScreen(
                    SpecializationDetailsScreen.newInstance(
                        1L
                    )
                )
            }

            bReviews?.setOnClickListener {
                screensManager.showScreen(
                    DoctorReviewsScreen.newInstance(
                        1L
                    )
                )
            }

            // DoctorsScreenWidgets is created through a factory that takes no arguments, unlike
            // the rows above that pass ids.
            bDoctors?.setOnClickListener {
                screensManager.showScreen(
                    DoctorsScreenWidgets.newInstance()
                )
            }

            // The ids are wrapped in a DoctorScreenData object instead of being passed to
            // newInstance directly. Its three positional 1L values have the same ordering risk as
            // the time selection row.
            bDoctor?.setOnClickListener {
                screensManager.showScreen(
                    DoctorScreen.newInstance(
                        DoctorScreenData(
                            1L,
                            1L,
                            1L
                        )
                    )
                )
            }

            // Each registration step from here on, such as profile check, region, PIN and phone
            // confirmation, is built with its no-argument constructor. No state is passed in, so
            // each one opens as a fresh instance.
            bCheckProfile?.setOnClickListener {
                screensManager.showScreen(
                    ProfileCheckRegistrationScreen()
                )
            }

            bSelectRegion?.setOnClickListener {
                screensManager.showScreen(
                    SelectRegionRegistrationScreen()
                )
            }

            bAgreements?.setOnClickListener {
                screensManager.showScreen(
                    DocumentsScreen()
                )
            }

            bCreatePinCode?.setOnClickListener {
                screensManager.showScreen(
                    CreatePinCodeScreen()
                )
            }

            bConfirmPhone?.setOnClickListener {
                screensManager.showScreen(
                    ConfirmPhoneRegistrationScreen()
                )
            }

            bEsia?.setOnClickListener {
                screensManager.showScreen(
                    EsiaRegistrationScreen()
                )
            }
        }
    }

    /**
     * Each field starts as null and is assigned once in initView. It stays null when the layout
     * has no view with the matching id, which is why every use above goes through a safe call.
     */
    private var tvCreateAppeals: TextView? = null

    private var bSelectClinic: TextView? = null

    private var bEnter: TextView? = null

    private var bSelectTime: TextView? = null

    private var bStartCreateOrder: TextView? = null

    private var bEnterPromoCode: TextView? = null

    private var bSpecializationDetails: TextView? = null

    private var bReviews: TextView? = null

    private var bDoctors: TextView? = null

    private var bDoctor: TextView? = null

    private var bCheckProfile: TextView? = null

    private var bSelectRegion: TextView? = null

    private var bAgreements: TextView? = null

    private var bCreatePinCode: TextView? = null

    private var bConfirmPhone: TextView? = null

    /**
     * The last field, like all the others, is written only in initView and is read only by that
     * method.
     */
    private var bEsia: TextView? = null
}
