/*
 * Fragment that lists the reviews of one doctor, whose id travels in its arguments bundle.
 * newInstance stores the id, the lazy doctorId reads it back, and the view model is created with
 * that id passed as a Koin parameter. initView binds the back button, list and loader views, then
 * observes the view model's screen state. Loading puts the list into its progress mode, and
 * Content hands the widget items to the list, which hides the progress.
 */
package ru.velnevan.app.ui.doctor_reviews

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.views.LoaderDrView

class DoctorReviewsScreen :
    MvvmScreen<ViewModel>(R.layout.s_doctor_reviews) {

    private var bBack: ImageView? = null
    private var rvReviews: ListWidget? = null
    private var vgFullScreenLoader: LoaderDrView? = null

    //region ---------------init--------------

    companion object {
        private const val ARG_DOCTOR_ID = "ARG_DOCTOR_ID"

        fun newInstance(doctorId: Long): DoctorReviewsScreen {
            val fragment = DoctorReviewsScreen()
            // A newly constructed fragment has no arguments yet, so a new Bundle holding the id is
            // created here.
            fragment.arguments = fragment.arguments ?: Bundle().apply {
                putLong(ARG_DOCTOR_ID, doctorId)
            }
            return fragment
        }
    }

    //endregion

    //region ---------------depend--------------

    private val doctorId: Long by lazy {
        // requireArguments throws if the fragment was created without arguments, and getLong
        // returns 0 when the key is missing.
        requireArguments().getLong(ARG_DOCTOR_ID)
    }

    /**
     * The view model is created on first access and needs doctorId, so the arguments must be set
     * before then.
     */
    override val viewModel: ViewModel by viewModel {
        parametersOf(doctorId)
    }

    //endregion

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        rvReviews = view.findViewById(R.id.rvReviews)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        // Only two states exist. The list's progress stays on until Content arrives.
        observe(viewModel.screenState) { screenState ->
            if (screenState is ScreenState.Loading) {
                handleScreenStateLoading()
            }
            else if (screenState is ScreenState.Content) {
                showReviews(screenState.items)
            }
        }
    }

    fun showReviews(list: List<WidgetItem>) {
        rvReviews?.setDataHideProgress(list)
    }

    private fun handleScreenStateLoading() {
        rvReviews?.setProgressAndItems(true)
    }
}
