/*
 * Bottom-sheet popup that shows the p_ambulance_call layout. Its close button dismisses through
 * onBackPressed, and its call button hands off to the view model's onCall. Views are looked up in
 * initView, so the click handlers exist only once that hook has run.
 */
package ru.velnevan.app.ui.ambulance_call

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmBottomSheetFragment

class AmbulanceCallPopup : MvvmBottomSheetFragment<ViewModel>() {

    override val viewModel: ViewModel by viewModel()
    override val contentLayoutId: Int = R.layout.p_ambulance_call

    private var bClose: ImageView? = null
    private var bAmbulanceCall: ImageView? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        bAmbulanceCall = view.findViewById(R.id.bAmbulanceCall)

        // Safe calls skip binding if the layout lacks either id.
        bClose?.setOnClickListener { onBackPressed() }
        bAmbulanceCall?.setOnClickListener { viewModel.onCall() }
    }
}
