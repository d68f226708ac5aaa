/*
 * Binds a doctor model to a list-item view: name, specialization, price, experience, rating stars,
 * avatar and like state, with clicks passed to callbacks that the item carries. The like tint is
 * set from the model on each bind. It is then kept current by a shared like-status stream from an
 * injected service, filtered by the doctor id stored in the latest setData call. That subscription
 * is created at construction and cleared on detach. On attach it is created again only when none
 * is held, so one view never holds two.
 */
package ru.velnevan.app.widgets.doctor.item

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.willy.ratingbar.BaseRatingBar
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.goneOrSetText
import ru.velnevan.app.utils.goneOrSetTextIncludingNull
import ru.velnevan.app.widgets.doctor.DoctorPresModel

class DoctorWidget(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), Widget, KoinComponent {
    /**
     * Null until the first setData; while null, every like-status event is ignored.
     */
    private var doctorId: Long? = null
    private val themeRepository: ThemeRepository by inject()
    private val likeDoctorService: LikeDoctorService by inject()
    private val composer: Composer by inject()
    /**
     * Holds at most the one like-status subscription; its size tells onAttachedToWindow whether a
     * new subscription is needed.
     */
    private val compositeDisposable = CompositeDisposable()

    private lateinit var vgIconWrapper: FrameLayout
    private lateinit var ivPhotoPlaceholder: AppCompatImageView
    private lateinit var ivPhoto: AppCompatImageView
    private lateinit var tvPrice: TextView
    private lateinit var tvSpecializationName: TextView
    private lateinit var tvFullName: TextView
    private lateinit var tvExperience: TextView
    private lateinit var rbRating: BaseRatingBar
    private lateinit var bLike: AppCompatImageView
    private lateinit var tvAppointmentTypes: TextView
    private lateinit var tvNearestAppointment: TextView
    private lateinit var bSelectSlot: TextView

    init {
        // Inflation attaches the layout's children to this view and must come before any
        // findViewById lookup below.
        inflate(context, R.layout.w_doctor, this)
        vgIconWrapper = findViewById(R.id.vgIconWrapper)
        ivPhotoPlaceholder = findViewById(R.id.ivPhotoPlaceholder)
        ivPhoto = findViewById(R.id.ivPhoto)
        tvPrice = findViewById(R.id.tvPrice)
        tvSpecializationName = findViewById(R.id.tvSpecializationName)
        tvFullName = findViewById(R.id.tvFullName)
        tvExperience = findViewById(R.id.tvExperience)
        rbRating = findViewById(R.id.rbRating)
        bLike = findViewById(R.id.bLike)
        tvAppointmentTypes = findViewById(R.id.tvAppointmentTypes)
        tvNearestAppointment = findViewById(R.id.tvNearestAppointment)
        bSelectSlot = findViewById(R.id.bSelectSlot)
        // Subscribing here, before any bind, is harmless because events are dropped until doctorId
        // is set.
        subscribeOnDoctorLikeStatusChanged()
    }

    override fun setData(item: ItemData) {
        // Any other ItemData type makes this cast throw ClassCastException.
        val model = (item as DoctorPresModel)
        doctorId = model.id
        tvAppointmentTypes.goneOrSetTextIncludingNull(model.appointmentTypes)
        tvNearestAppointment.goneOrSetText(model.nearestAppointmentDate.toString())
        // Each star drawable is mutated before tinting so the tint applies to this copy instead of
        // the drawable state shared with other users of the same resource.
        rbRating.setFilledDrawable(
            getDrawableCompat(
                context,
                R.drawable.ic_star_filled
            )
                .mutate().apply {
                    setTint(
                        ColorUtils.findColor(
                            context,
                            ColorCodes.ACCENT4
                        )
                    )
                })
        rbRating.setEmptyDrawable(
            getDrawableCompat(
                context,
                R.drawable.ic_star_empty
            )
                .mutate().apply {
                    setTint(
                        ColorUtils.findColor(
                            context,
                            ColorCodes.POLLAR2
                        )
                    )
                })
        vgIconWrapper.background = ColorUtils.drawableOval(context, ColorCodes.LEAD1)
        ivPhotoPlaceholder.setTintColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
        bSelectSlot.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
        vgIconWrapper.background = ColorUtils.drawableOval(context, ColorCodes.LEAD1)
        ivPhotoPlaceholder.setTintColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
        // Views are recycled, so the previous request is cancelled and the old image removed
        // first; otherwise another doctor's avatar could remain or arrive late. With a null avatar
        // the photo stays empty.
        GlideApp.with(ivPhoto.context).clear(ivPhoto)
        ivPhoto.setImageDrawable(null)
        model.avatar?.let {
            // The load is sized to 40 dp converted to pixels for this screen, then cropped to a
            // circle.
            GlideApp.with(ivPhoto.context)
                .load(it)
                .override(40.dp(ivPhoto.context))
                .circleCrop()
                .into(ivPhoto)
        }
        tvFullName.text = model.name
        rbRating.rating = model.rating
        val color = if (model.liked) ColorUtils.findColor(
            context,
            ColorCodes.ACCENT4
        ) else ColorUtils.findColor(context, ColorCodes.COAL2)
        bLike.setTintColor(color)
        // A missing specialization or title shows an empty string rather than hiding the view.
        tvSpecializationName.text = model.specialization?.title?.uppercase() ?: ""
        tvNearestAppointment.text = model.nearestAppointmentDate
        // The blank check covers null, empty and whitespace-only text, so a date of " " hides the
        // view.
        tvNearestAppointment.goneIf(
            model.nearestAppointmentDate == null || model.nearestAppointmentDate.isBlank()
        )
        tvAppointmentTypes.text = model.appointmentTypes
        tvAppointmentTypes.goneIf(
            model.appointmentTypes == null || model.appointmentTypes.isBlank()
        )
        tvPrice.text = model.priceText
        tvExperience.text = model.experience
        like(model.liked)
        // Listeners are replaced on every bind so they call the callbacks of the item currently
        // shown, not of an earlier one.
        bSelectSlot.setOnClickListener { (item.onSelectSlotClicked)(item) }
        bLike.setOnClickListener { (item.onLikeClicked)(item) }
        setOnClickListener { (item.onDoctorClicked)(item) }
    }

    /**
     * Liked shows ACCENT4 and not liked shows COAL2; both the bind and the stream subscriber use
     * this mapping.
     */
    private fun like(liked: Boolean) {
        if (liked) bLike.setTintColor(
            ColorUtils.findColor(
                context,
                ColorCodes.ACCENT4
            )
        ) else bLike.setTintColor(ColorUtils.findColor(context, ColorCodes.COAL2))
    }

    private fun subscribeOnDoctorLikeStatusChanged() {
        // Kept while the widget is attached, and the filter compares against whatever
        // doctorId the latest setData stored rather than a value captured here.
        compositeDisposable.add(likeDoctorService
            .onDoctorLikeStatusChangedSubject
            .compose(composer.observable())
            .subscribe {
                // Only react to like changes of the doctor currently shown
                if (doctorId != null && doctorId == it.first) {
                    // The pair holds the doctor id first and the new liked state second.
                    like(it.second)
                }
            })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On the first attach, the subscription from init is still held, so nothing is added.
        // After a detach has cleared it, the size is 0 and a new one is created.
        if (compositeDisposable.size() == 0) subscribeOnDoctorLikeStatusChanged()
    }

    override fun onDetachedFromWindow() {
        // clear disposes the subscription but leaves the composite usable. After dispose, later
        // adds would be disposed at once and reattaching would never subscribe again.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
