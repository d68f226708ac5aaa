/*
 * Fragment that implements View. It looks up the back button, region list, search field and
 * loader, then sends back taps and every text edit to the presenter. It renders the presenter's
 * calls by filling the list, setting its empty-list message and animating the loader.
 */
package ru.velnevan.app.ui.select_timezone_region

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.views.LoaderDrView

class SelectTimezoneRegionScreen : MvpFragment<Presenter>(), View {

    private var rvRegions: ListWidget? = null
    private var bBack: ImageView? = null
    private var etSearch: EditText? = null
    private var pbLoader: LoaderDrView? = null

    /**
     * Created on first access with this fragment as its view.
     */
    override val presenter: Presenter by lazy { Presenter(this) }

    override val layout: Int = R.layout.s_select_timezone_region

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {

        //get views
        bBack = view.findViewById(R.id.bBack)
        rvRegions = view.findViewById(R.id.rvRegions)
        etSearch = view.findViewById(R.id.etSearch)
        pbLoader = view.findViewById(R.id.pbLoader)

        //handle views events
        bBack?.setOnClickListener {
            presenter.closeScreen()
        }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit; the presenter ignores text that has not changed.
                presenter.changeSearchPhrase(s.toString())
            }
        })
    }

    override fun showRegions(list: List<WidgetItem>) {
        rvRegions?.setDataHideProgress(list)
    }

    override fun setTextRegionNotFound(text: String) {
        // Shown by the list widget when it has no rows, e.g. when a search matches nothing.
        rvRegions?.emptyItemsMessage(text)
    }

    override fun setLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit) {
        // When hiding, the loader goes in the first list and the second is empty; when showing,
        // the reverse. Both durations are 150.
        goneAndShowAnimation(
            listOf(pbLoader).takeIf { !visible } ?: listOf(),
            listOf(pbLoader).takeIf { visible } ?: listOf(),
            150,
            150,
            onAnimationEnd
        )
    }
}
