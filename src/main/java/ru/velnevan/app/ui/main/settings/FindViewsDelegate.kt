/*
 * Binds the settings screen's views to properties of SettingsMainFragment. The delegate keeps only
 * the fragment reference. findViewsByIds searches the given root view by id and writes each found
 * view straight into the fragment, so the fragment owns every result. It has to be called with the
 * inflated layout root before any fragment code reads these properties.
 */
package ru.velnevan.app.ui.main.settings

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kyleduo.switchbutton.SwitchButton

import ru.velnevan.app.R

/**
 * Looks up the views of [SettingsMainFragment] by id and assigns them to the fragment.
 */
class FindViewsDelegate(private val fragment: SettingsMainFragment) {

    /**
     * Runs one findViewById per property, and each lookup is independent of the others, so the
     * order of the assignments carries no meaning. The view class searched for is inferred from
     * the receiving property's declared type, so an id whose view has a different class fails with
     * a cast error at that assignment.
     */
    fun findViewsByIds(view: View) {
        // Photo slots One to Four each take an icon wrapper, a wrapper and a placeholder image;
        // their main photo images are bound further down.
        fragment.vgIconOneWrapper = view.findViewById(R.id.vgIconOneWrapper)
        fragment.vgOneWrapper = view.findViewById(R.id.vgOneWrapper)
        fragment.ivPhotoOnePlaceholder = view.findViewById(R.id.ivPhotoOnePlaceholder)
        fragment.vgIconTwoWrapper = view.findViewById(R.id.vgIconTwoWrapper)
        fragment.vgTwoWrapper = view.findViewById(R.id.vgTwoWrapper)
        fragment.ivPhotoTwoPlaceholder = view.findViewById(R.id.ivPhotoTwoPlaceholder)
        fragment.vgIconThreeWrapper = view.findViewById(R.id.vgIconThreeWrapper)
        fragment.vgThreeWrapper = view.findViewById(R.id.vgThreeWrapper)
        fragment.ivPhotoThreePlaceholder = view.findViewById(R.id.ivPhotoThreePlaceholder)
        fragment.vgIconFourWrapper = view.findViewById(R.id.vgIconFourWrapper)
        fragment.vgFourWrapper = view.findViewById(R.id.vgFourWrapper)
        fragment.ivPhotoFourPlaceholder = view.findViewById(R.id.ivPhotoFourPlaceholder)
        // The number slot has wrappers but no placeholder; its text view is bound separately as
        // tvNumber.
        fragment.vgIconNumberWrapper = view.findViewById(R.id.vgIconNumberWrapper)
        fragment.vgNumberWrapper = view.findViewById(R.id.vgNumberWrapper)
        // The toolbar title, the logout button and the row containers of the menu follow.
        fragment.tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        fragment.bLogout = view.findViewById(R.id.bLogout)
        fragment.vgSupport = view.findViewById(R.id.vgSupport)
        fragment.vgAboutUs = view.findViewById(R.id.vgAboutUs)
        fragment.vgBankCards = view.findViewById(R.id.vgBankCards)
        fragment.vgPhone = view.findViewById(R.id.vgPhone)
        fragment.vgEmail = view.findViewById(R.id.vgEmail)
        fragment.vgFiles = view.findViewById(R.id.vgFiles)
        fragment.vgRegion = view.findViewById(R.id.vgRegion)
        fragment.vgMedcars = view.findViewById(R.id.vgMedcars)
        fragment.vgHost = view.findViewById(R.id.vgHost)
        fragment.vAboutUsTitle = view.findViewById(R.id.vAboutUsTitle)
        fragment.vgDebug = view.findViewById(R.id.vgDebug)
        fragment.tvPhone = view.findViewById(R.id.tvPhone)
        fragment.tvEmail = view.findViewById(R.id.tvEmail)
        // The loader overlay and content container, then the product RecyclerView and the clinic
        // views.
        fragment.vFullScreenLoader = view.findViewById(R.id.vFullScreenLoader)
        fragment.vgContent = view.findViewById(R.id.vgContent)
        fragment.rvProductList = view.findViewById(R.id.rvProductList)
        fragment.llClinics = view.findViewById(R.id.llClinics)
        fragment.ivClinicIcon = view.findViewById(R.id.ivClinicIcon)
        fragment.tvClinicName = view.findViewById(R.id.tvClinicName)
        fragment.vgClinic = view.findViewById(R.id.vgClinic)
        fragment.tvApplicationVersion = view.findViewById(R.id.tvApplicationVersion)
        fragment.tvMedcardName = view.findViewById(R.id.tvMedcardName)
        fragment.tvAllMedcards = view.findViewById(R.id.tvAllMedcards)
        fragment.ivPhotoOne = view.findViewById(R.id.ivPhotoOne)
        fragment.ivPhotoTwo = view.findViewById(R.id.ivPhotoTwo)
        fragment.ivPhotoThree = view.findViewById(R.id.ivPhotoThree)
        fragment.ivPhotoFour = view.findViewById(R.id.ivPhotoFour)
        fragment.tvNumber = view.findViewById(R.id.tvNumber)
        fragment.tvPaymentsTitle = view.findViewById(R.id.tvPaymentsTitle)
        fragment.tvProductsTitle = view.findViewById(R.id.tvProductsTitle)
        fragment.tvHost = view.findViewById(R.id.tvHost)
        fragment.tvRegion = view.findViewById(R.id.tvRegion)
        // The newsletter row, its title and the SwitchButton toggle.
        fragment.vgNewsletter = view.findViewById(R.id.vgNewsletter)
        fragment.tvNewsletterTitle = view.findViewById(R.id.tvNewsletterTitle)
        fragment.swNewsletter = view.findViewById(R.id.swNewsletter)
    }
}
