/*
 * Shows a bottom sheet listing medcards, built from arguments that newInstance packs and that are
 * read back when the presenter is first created. The presenter drives the sheet through the View
 * interface: refreshMedcards fills the adapter, and setChangeMedcardLoaderVisibility swaps the
 * list for the loader. Taps in the list go back to the presenter, and the onMedcardChanged
 * callback lives on the presenter, not on the fragment.
 */
package ru.velnevan.app.ui.select_medcard

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.recycler_view_decorations.MarginBottomListDecoration
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class SelectMedcardPopup : MvpBottomSheetFragment<Presenter>(), View {


    companion object {

        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_CREATE_BUTTON_SUB_TITLE = "ARG_CREATE_BUTTON_SUB_TITLE"
        private const val ARG_AGE_GROUP = "ARG_AGE_GROUP"
        private const val ARG_AGE_RECEPTION_TYPE = "ARG_AGE_RECEPTION_TYPE"
        private const val ARG_MEDCARD_ID = "ARG_MEDCARD_ID"

        /**
         * Optional values go into the bundle only when non-null. The age group is stored by its
         * enum name so the presenter can restore it with valueOf, and the receptionType flag is
         * always written.
         */
        fun newInstance(
            title: String,
            createButtonSubTitle: String? = null,
            ageGroup: AgeGroup? = null,
            receptionType: Boolean = false,
            medcardId: Long? = null
        ): SelectMedcardPopup {
           return SelectMedcardPopup().apply {
               if (arguments == null) {
                   arguments = Bundle().apply {
                       putString(ARG_TITLE, title)
                       createButtonSubTitle?.run {
                           putString(ARG_CREATE_BUTTON_SUB_TITLE, this)
                       }
                       ageGroup?.run {
                           putString(ARG_AGE_GROUP, this.name)
                       }
                       putBoolean(ARG_AGE_RECEPTION_TYPE, receptionType)
                       medcardId?.run {
                           putLong(ARG_MEDCARD_ID, this)
                       }
                   }
               }
           }
        }

    }
    /**
     * Created on first access from the fragment arguments. requireArguments throws if none are
     * set, so neither the presenter nor anything that delegates to it may be touched before
     * newInstance has supplied them.
     */
    override val presenter: Presenter by lazy {
        val createButtonSubTitle = arguments?.getString(ARG_CREATE_BUTTON_SUB_TITLE)
        val ageGroup = arguments?.getString(ARG_AGE_GROUP)?.let { AgeGroup.valueOf(it) }
        val receptionType = requireArguments().getBoolean(ARG_AGE_RECEPTION_TYPE)
        val medcardId = arguments?.getLong(ARG_MEDCARD_ID)
        Presenter(this, createButtonSubTitle, ageGroup, receptionType, medcardId)
    }

    override val contentLayoutId = R.layout.p_select_medcard
    private var tvTitle: TranslatableTextDrView? = null
    private var bClose: DrImageView? = null
    private var rvMedcards: RecyclerView? = null
    private var pbLoader: LoaderDrView? = null

    private val medcardsRecyclerViewAdapter: MedcardsRecyclerViewAdapter by lazy {
        MedcardsRecyclerViewAdapter().apply {
            // Each tap calls lockScreenClose(true) first and only then passes the chosen id to the
            // presenter.
            onMedcardClicked = { medcardId ->
                lockScreenClose(true)
                presenter.onMedcardSelected(medcardId)
            }
            onAddMedcardClicked = {
                presenter.showAddMedcardScreen()
            }
        }
    }

    /**
     * Kept on the presenter, so reading or setting it creates the presenter, which needs the
     * arguments to be present.
     */
    var onMedcardChanged: ((medcardId: Long) -> Unit)?
        get() = presenter.onMedcardChanged
        set(value) { presenter.onMedcardChanged = value }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tvTitle)
        bClose = view.findViewById(R.id.bClose)
        rvMedcards = view.findViewById(R.id.rvMedcards)
        pbLoader = view.findViewById(R.id.pbLoader)
        tvTitle?.setText(requireArguments().getString(ARG_TITLE))

        bClose?.setOnClickListener {
            presenter.closeScreen()
        }

        // tuneVertical attaches the adapter, and the decoration adds a 16 dp bottom margin to each
        // item.
        rvMedcards?.also { rv ->
            rv.tuneVertical(medcardsRecyclerViewAdapter)
            rv.addItemDecoration(MarginBottomListDecoration(dp(16, rv.context)))
        }
    }

    override fun refreshMedcards(medcards: List<MedcardsItemsPresModel>) {
        medcardsRecyclerViewAdapter.setData(medcards)
    }

    /**
     * When visible is true, the list is hidden and the loader shown; false does the reverse. Both
     * animation timings are 150 ms, and onAnimationComplete is passed through for the caller.
     */
    override fun setChangeMedcardLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        goneAndShowAnimation(
            listOf(if (visible) rvMedcards else pbLoader),
            listOf(if (visible) pbLoader else rvMedcards),
            150L,
            150L,
            onAnimationComplete
        )
    }

    /**
     * Passed through the bundle by name, so renaming a constant makes valueOf throw for arguments
     * saved under the old name.
     */
    enum class AgeGroup {
        CHILD,
        ADULT
    }

}
