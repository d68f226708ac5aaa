/*
 * Binds the views of the inflated doctor screen layout to the fragment's view fields by resource
 * id. The fragment owns the fields, and this delegate writes them all in one pass, so
 * findViewsByIds must run on the inflated root before any code reads those fields. Each type
 * argument is the class the result is cast to, so a layout element of a different class fails the
 * cast at runtime. Views are grouped as header, rating, online consultation, clinics, text
 * sections, lists, toolbar and loader.
 */
package ru.velnevan.app.ui.doctor

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView

import com.willy.ratingbar.BaseRatingBar

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.DrView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

/**
 * Holds a reference to the screen and assigns its fields directly, so those fields must be
 * writable from this class.
 */
class FindViewsDelegate(
    private val fragment: DoctorScreen
) {

    /**
     * Each lookup searches the hierarchy under view, so view must be the root that contains all
     * these ids.
     */
    fun findViewsByIds(view: View) {
        // Scroll container, then avatar, specialization line and name in the header.
        fragment.svContent = view.findViewById<NestedScrollView>(R.id.svContent)
        fragment.ivAvatar = view.findViewById<AppCompatImageView>(R.id.ivAvatar)
        fragment.tvSpecializationAndExp = view.findViewById<TranslatableTextDrView>(R.id.tvSpecializationAndExp)
        fragment.tvName = view.findViewById<TranslatableTextDrView>(R.id.tvName)
        // Rating block: the divider, the container, the star bar and the review count text, which
        // the Rating model fills.
        fragment.vRatingDivider = view.findViewById<DrView>(R.id.vRatingDivider)
        fragment.vgRating = view.findViewById<LinearLayout>(R.id.vgRating)
        fragment.rbDoctorRating = view.findViewById<BaseRatingBar>(R.id.rbDoctorRating)
        fragment.tvReviewsCount = view.findViewById<TranslatableTextDrView>(R.id.tvReviewsCount)
        // Online consultation block with price, nearest time and the time selection button.
        fragment.vgOnlineConsult = view.findViewById<LinearLayout>(R.id.vgOnlineConsult)
        fragment.tvOnlineAppointmentPrice = view.findViewById<TranslatableTextDrView>(R.id.tvOnlineAppointmentPrice)
        fragment.tvOnlineAppointmentTime = view.findViewById<TranslatableTextDrView>(R.id.tvOnlineAppointmentTime)
        fragment.bSelectOnlineTime = view.findViewById<TranslatableTextDrView>(R.id.bSelectOnlineTime)
        // The clinic container and the list that shows clinic appointment cards.
        fragment.vgClinicConsultation = view.findViewById<LinearLayout>(R.id.vgClinicConsultation)
        fragment.rvClinics = view.findViewById<ListWidget>(R.id.rvClinics)
        // Each text section pairs a container with the text view inside it, for about, interests,
        // degrees and categories.
        fragment.vgAbout = view.findViewById<LinearLayout>(R.id.vgAbout)
        fragment.tvAbout = view.findViewById<TranslatableTextDrView>(R.id.tvAbout)
        fragment.vgClinicalInterests = view.findViewById<LinearLayout>(R.id.vgClinicalInterests)
        fragment.tvClinicalInterests = view.findViewById<TranslatableTextDrView>(R.id.tvClinicalInterests)
        fragment.vgDegrees = view.findViewById<LinearLayout>(R.id.vgDegrees)
        fragment.tvDegrees = view.findViewById<TranslatableTextDrView>(R.id.tvDegrees)
        fragment.vgCategories = view.findViewById<LinearLayout>(R.id.vgCategories)
        fragment.tvCategories = view.findViewById<TranslatableTextDrView>(R.id.tvCategories)
        // The education container, its list and the show-all text.
        fragment.vgEducation = view.findViewById<LinearLayout>(R.id.vgEducation)
        fragment.rvEducation = view.findViewById<ListWidget>(R.id.rvEducation)
        fragment.tvEducationShowAll = view.findViewById<TranslatableTextDrView>(R.id.tvEducationShowAll)
        fragment.vgCourses = view.findViewById<LinearLayout>(R.id.vgCourses)
        fragment.tvCourses = view.findViewById<TranslatableTextDrView>(R.id.tvCourses)
        // Certificates are shown in a list widget inside their own container.
        fragment.vgCertificates = view.findViewById<LinearLayout>(R.id.vgCertificates)
        fragment.rvCertificates = view.findViewById<ListWidget>(R.id.rvCertificates)
        fragment.vgAgeGroupRestriction = view.findViewById<LinearLayout>(R.id.vgAgeGroupRestriction)
        fragment.tvAgeGroupRestriction = view.findViewById<TranslatableTextDrView>(R.id.tvAgeGroupRestriction)
        fragment.vgAgeGroup = view.findViewById<LinearLayout>(R.id.vgAgeGroup)
        fragment.tvAgeGroup = view.findViewById<TranslatableTextDrView>(R.id.tvAgeGroup)
        // Toolbar views: back button, title, like button and shadow.
        fragment.vgToolbar = view.findViewById<LinearLayout>(R.id.vgToolbar)
        fragment.bBack = view.findViewById<DrImageView>(R.id.bBack)
        fragment.tvToolbarTitle = view.findViewById<TranslatableTextDrView>(R.id.tvToolbarTitle)
        fragment.bLike = view.findViewById<DrImageView>(R.id.bLike)
        fragment.vToolbarShadow = view.findViewById<View>(R.id.vToolbarShadow)
        // The loader view for the loading state.
        fragment.pbLoadDoctor = view.findViewById<LoaderDrView>(R.id.pbLoadDoctor)
    }
}
