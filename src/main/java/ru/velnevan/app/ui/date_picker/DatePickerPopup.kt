/*
 * Bottom sheet that lets the user pick a date from three snapping drum lists for day, month and
 * year. newInstance stores the title and button text in the arguments and hands the period and
 * starting date to the presenter. initView wires the lists, buttons and scroll listeners, and the
 * presenter pushes item lists back through the refresh methods. Each snap sends an index to the
 * presenter, and save and close also go to it. The chosen date leaves through onDateSelected,
 * which lives on the presenter.
 */
package ru.velnevan.app.ui.date_picker

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.LocalDate
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.recycler_view.SnapOnScrollListener
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenVerticalListDecoration
import ru.velnevan.app.utils.tuneVertical

/**
 * Диалоговое окно для выбора дня, месяца, года
 */
class DatePickerPopup : MvpBottomSheetFragment<Presenter>(), View {

    companion object {

        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_BUTTON_TEXT = "ARG_BUTTON_TEXT"


        /**
         * Создать [DatePickerPopup]
         * @param title заголовок
         * @param buttonText текст кнопки
         * @param startDate начальная дата периода
         * @param endDate конечная дата периода
         * @param currentDate текущая дата, если null - текущая дата
         */
        fun newInstance(
            title: String,
            buttonText: String,
            startDate: LocalDate,
            endDate: LocalDate,
            currentDate: LocalDate?
        ): DatePickerPopup {

            val datePicker = DatePickerPopup()
            // A fresh fragment has no arguments, so a new Bundle holding the title and button text
            // is attached; initView reads both back.
            datePicker.arguments = datePicker.arguments ?: Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_BUTTON_TEXT, buttonText)
            }

            // The period is sent before the current date, and the first of these calls also
            // creates the lazy presenter, so it exists before any view does.
            datePicker.changeDatePeriod(startDate, endDate)

            if (currentDate != null) datePicker.changeCurrentDate(currentDate)
            else {
                // A null currentDate falls back to today's date on the device.
                val now = LocalDate.now()
                datePicker.changeCurrentDate(now)
            }

            return datePicker
        }

    }

    /**
     * Created on first access, which for instances from newInstance happens inside the factory,
     * before initView.
     */
    override val presenter: Presenter by lazy { Presenter(this) }
    override val contentLayoutId = R.layout.p_date_picker

    /**
     * No backing field: reads and writes go straight to the presenter, so the handler is held
     * there.
     */
    var onDateSelected: (LocalDate) -> Unit
        get() = presenter.onDateSelected
        set(value) {
            presenter.onDateSelected = value
        }

    private var rvDays: RecyclerView? = null
    private var rvMonths: RecyclerView? = null
    private var rvYears: RecyclerView? = null
    private var bClose: ImageView? = null
    private var tvTitle: TextView? = null
    private var bSave: TextView? = null

    /**
     * One adapter per drum, each empty until the presenter calls the matching refresh method.
     */
    private val daysRecyclerViewAdapter = DrumRecyclerViewAdapter(96)
    private val monthsRecyclerViewAdapter = DrumRecyclerViewAdapter(96)
    private val yearsRecyclerViewAdapter = DrumRecyclerViewAdapter(96)

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tvTitle)
        bSave = view.findViewById(R.id.bSave)
        bClose = view.findViewById(R.id.bClose)
        rvDays = view.findViewById(R.id.rvDays)
        rvMonths = view.findViewById(R.id.rvMonths)
        rvYears = view.findViewById(R.id.rvYears)

        // A missing argument yields null, and the layout's own text is kept.
        val title = requireArguments().getString(ARG_TITLE, null)
        if (title != null) tvTitle?.text = title

        val buttonText = requireArguments().getString(ARG_BUTTON_TEXT, null)
        if (buttonText != null) bSave?.text = buttonText

        bClose?.setOnClickListener { presenter.closeScreen() }

        // Each drum gets a vertical layout with its adapter, a snap helper so scrolling settles on
        // one item, 8 dp between items, and a listener for the snapped item.
        rvDays?.let { recyclerView ->
            recyclerView.tuneVertical(daysRecyclerViewAdapter)

            daysSnapHelper.attachToRecyclerView(recyclerView)
            recyclerView.addItemDecoration(
                MarginBetweenVerticalListDecoration(
                    8.dp(recyclerView.context),
                )
            )

            // The adapter marks the snapped position itself, while the presenter gets that
            // position minus one. For example, a snap to position 3 highlights item 3 and reports
            // day index 2. Both steps are posted, so they run after the current scroll callback
            // returns.
            recyclerView.addOnScrollListener(SnapOnScrollListener(daysSnapHelper) { position ->
                view.post {
                    daysRecyclerViewAdapter.setSelectedItemPosition(position)
                    presenter.onDayChanged(position - 1)
                }
            })
        }

        // Same setup as the day drum; the presenter gets the month index.
        rvMonths?.let { recyclerView ->
            recyclerView.tuneVertical(monthsRecyclerViewAdapter)

            monthsSnapHelper.attachToRecyclerView(recyclerView)
            recyclerView.addItemDecoration(
                MarginBetweenVerticalListDecoration(
                    8.dp(recyclerView.context),
                )
            )

            recyclerView.addOnScrollListener(SnapOnScrollListener(monthsSnapHelper) { position ->
                view.post {
                    monthsRecyclerViewAdapter.setSelectedItemPosition(position)
                    presenter.onMonthChanged(position - 1)
                }
            })

        }

        // Same setup again, reporting the year index.
        rvYears?.let { recyclerView ->
            recyclerView.tuneVertical(yearsRecyclerViewAdapter)

            yearsSnapHelper.attachToRecyclerView(recyclerView)
            recyclerView.addItemDecoration(
                MarginBetweenVerticalListDecoration(
                    8.dp(recyclerView.context),
                )
            )

            recyclerView.addOnScrollListener(SnapOnScrollListener(yearsSnapHelper) { position ->
                view.post {
                    yearsRecyclerViewAdapter.setSelectedItemPosition(position)
                    presenter.onYearChanged(position - 1)
                }
            })
        }

        bSave?.setOnClickListener { presenter.saveClicked() }

        lockScroll(true)

    }

    override fun applyTheme() {
        bSave?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    /**
     * The new list is set at once. Highlighting and scrolling are posted so they run after that,
     * and they are skipped if the view is gone. Here selectedIndex is used unchanged as the
     * adapter position, and the item is placed 68 dp from the list's top.
     */
    override fun refreshDaysItems(days: List<DrumRecyclerViewAdapter.Model>, selectedIndex: Int) {
        daysRecyclerViewAdapter.setData(days)

        view?.post {
            daysRecyclerViewAdapter.setSelectedItemPosition(selectedIndex)
            (rvDays?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                selectedIndex,
                68.dp(context)
            )

        }

    }

    /**
     * Same steps as for days, on the month drum.
     */
    override fun refreshMonthsItems(months: List<DrumRecyclerViewAdapter.Model>, selectedIndex: Int) {
        monthsRecyclerViewAdapter.setData(months)

        view?.post {
            monthsRecyclerViewAdapter.setSelectedItemPosition(selectedIndex)
            (rvMonths?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                selectedIndex,
                68.dp(context)
            )
        }

    }

    /**
     * Same steps as for days, on the year drum.
     */
    override fun refreshYearsItems(years: List<DrumRecyclerViewAdapter.Model>, selectedIndex: Int) {
        yearsRecyclerViewAdapter.setData(years)

        view?.post {
            yearsRecyclerViewAdapter.setSelectedItemPosition(selectedIndex)
            (rvYears?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                selectedIndex,
                68.dp(context)
            )
        }
    }

    /**
     * Property initializers run when the fragment is built, so these exist when initView attaches
     * them even though they are declared below it.
     */
    private val daysSnapHelper = LinearSnapHelper()
    private val monthsSnapHelper = LinearSnapHelper()
    private val yearsSnapHelper = LinearSnapHelper()

    /**
     * Изменить период выбираемых дат
     */
    fun changeDatePeriod(startDate: LocalDate, endDate: LocalDate) {
        // Works without a view, which is how newInstance uses it.
        presenter.changeDatePeriod(startDate, endDate)
    }

    /**
     * Изменить текущую дату
     */
    fun changeCurrentDate(currentDate: LocalDate) {
        presenter.changeCurrentDate(currentDate)
    }

}
