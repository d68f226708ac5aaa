/*
 * Loads doctors once, keeps them in memory, and shows them as card widgets filtered by a search
 * phrase. onCreate sets the empty-list text, starts the load and subscribes to like-status
 * changes. Each successful load replaces loadedDoctors and redraws the cards. applyFilter only
 * changes searchPhrase and redraws from the cached list, with no new request. The card callbacks
 * toggle likes or open the doctor or slot screens. Those screens receive the optional
 * telecheckupStepId.
 */
package ru.velnevan.app.ui.search_doctors

import java.util.concurrent.TimeUnit

import io.reactivex.Single

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.doctor_search_item.DoctorSearchItem
import ru.velnevan.app.models.data.doctor_search_item.repository.DoctorSearchItemRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctor.DoctorScreenData
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.widgets.doctor.item.DoctorItemWidget

/**
 * A non-null telecheckupStepId selects the telecheckup doctor list. It is also passed to both
 * screens this presenter opens.
 */
class Presenter(
        view: View,
        private val telecheckupStepId: Long?
) : MvpPresenter<View>(view), KoinComponent{
    private val doctorSearchItemRepository: DoctorSearchItemRepository by inject()
    private val likeDoctorService: LikeDoctorService by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val dialogsManager: DialogsManager by inject()
    /**
     * Starts empty, so every doctor matches until applyFilter sets a phrase.
     */
    private var searchPhrase: String = ""


    private val doctorSearchItemToPresModelMapper = DoctorSearchItemToPresModelMapper()
    /**
     * Holds the latest unfiltered list. Filtering, like lookup and like-status updates all read or
     * change it.
     */
    private val loadedDoctors = arrayListOf<DoctorSearchItem>()


    override fun onCreate() {
        view?.setDoctorsNotFound(translationsRepository.findTranslationInCache("doctor.search.empty"))

        loadDoctors()
        subscribeOnDoctorLikeStatusChanged()
    }


    private fun loadDoctors(){
        compositeDisposable.add(
            getDoctorsSource()
                .compose(composer.single())
                .flatMap {
                    // Clearing before adding makes a reload replace the list rather than append
                    // duplicates.
                    loadedDoctors.clear()
                    loadedDoctors.addAll(it)
                    Single.just(it)
                }
                // keep retrying once a second until the list loads
                .retryWhen { it.delay(1L, TimeUnit.SECONDS) }
                .subscribe(
                    {
                        refreshDoctorsView()
                    },
                    {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    }
                )
        )
    }

    /**
     * Builds a fresh widget per doctor on every redraw and attaches callbacks to each card. A
     * missing specialization or appointment type id is sent as 0.
     */
    private fun mapData(doctors: List<DoctorSearchItem>): List<WidgetItem>{
        val presModels = arrayListOf<WidgetItem>()
        doctors.forEach {
            val doctorCard = doctorSearchItemToPresModelMapper.map(it)
            doctorCard.apply {
                onLikeClicked = { likeDoctor(it.id) }
                onDoctorClicked = { showDoctorInfo(it.id, it.specialization?.id?: 0) }
                onSelectSlotClicked = { showSelectSlotScreen(doctorId = it.id, specializationId = it.specialization?.id?: 0, appointmentTypeId = it.appointmentType?.id?: 0) }
            }
            presModels.add(DoctorItemWidget(doctorCard))
        }
        return presModels
    }

    fun applyFilter(filterPhrase: String) {
        // Repeating the current phrase returns early and skips the remap and redraw.
        if (searchPhrase == filterPhrase) return
        this.searchPhrase = filterPhrase
        refreshDoctorsView()
    }

    private fun refreshDoctorsView(){
        // Matches a case-insensitive substring of the full name. For example, "iv" matches
        // "Ivanov", and an empty phrase keeps all doctors.
        var doctorsViews = loadedDoctors.filter {
            it.fullName.contains(searchPhrase, true)
        }
        view?.refreshDoctors(mapData(doctorsViews))
    }

    private fun subscribeOnDoctorLikeStatusChanged(){
        compositeDisposable.add(likeDoctorService.onDoctorLikeStatusChangedSubject
            .compose(composer.observable())
            .subscribe {
                // The pair holds the doctor id first and the new status second. This changes
                // cached items in place and does not redraw, so new flags show on the next
                // refreshDoctorsView.
                val searchDoctors = loadedDoctors.filter { doctor -> doctor.doctorId == it.first }
                searchDoctors.forEach{ item ->
                    item.isFavorite = it.second
                }
            }
        )
    }

    private fun getDoctorsSource(): Single<List<DoctorSearchItem>> {
        // The choice is fixed for this presenter's lifetime, because telecheckupStepId is a val.
        return if (telecheckupStepId != null){
            doctorSearchItemRepository.loadDoctorsForTelecheckup(telecheckupStepId)
        } else {
            doctorSearchItemRepository.loadFromServer()
        }
    }

    private fun showDoctorInfo(doctorId: Long, specializationId: Long){
        screensManager.showScreen(
            DoctorScreen.newInstance(
                DoctorScreenData(
                    doctorId = doctorId,
                    specializationId = specializationId,
                    telecheckupStepId = telecheckupStepId
                )
            )
        )
    }

    private fun showSelectSlotScreen(doctorId: Long, specializationId: Long, appointmentTypeId: Long){
        screensManager.showScreen(
            SelectAppointmentTimeScreen.newInstance(
                doctorId = doctorId,
                specializationId = specializationId,
                appointmentTypeId = appointmentTypeId,
                telecheckupStepId = telecheckupStepId
            )
        )
    }

    private fun likeDoctor(doctorId: Long){
        // first() throws if the id is not in loadedDoctors. The request asks for the opposite of
        // the cached flag. The cached flag itself changes only when the like-status subject emits.
        val doctor = loadedDoctors.first { it.doctorId == doctorId }
        compositeDisposable.add(likeDoctorService.setLikeStatus(doctorId, !doctor.isFavorite)
            .compose(composer.single()).subscribe (
                {

                },
                {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                }
            )
        )
    }


}
