/*
 * Loads a doctor's reviews once, when the view model is built, and exposes the outcome as screen
 * state LiveData. In the Rx chain, the repository's list is mapped to review widgets, passed
 * through logErrorAndRetry, and switched by ioToMainComposer. The state starts as Loading and
 * becomes Content on success. On failure an error message is shown and the state stays Loading.
 */
package ru.velnevan.app.ui.doctor_reviews

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.doctor_reviews.DoctorReview
import ru.velnevan.app.models.data.doctor_reviews.repository.DoctorReviewsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.utils.logErrorAndRetry
import ru.velnevan.app.widgets.review.ReviewItemWidget

class ViewModel(
    private val doctorId: Long,
    private val doctorReviewsRepository: DoctorReviewsRepository,
    private val dialogsManager: DialogsManager,
    private val doctorReviewToPresModelMapper: DoctorReviewToPresModelMapper
) :
    RxViewModel() {

    // region ================== Поля ===================

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    /**
     * A read-only view for observers; only this class posts new states.
     */
    val screenState: LiveData<ScreenState>
        get() = _screenState

    // endregion

    // region =============== Жизненный цикл ==============

    init {
        // The request starts as soon as Koin builds the view model, before any observer attaches.
        // LiveData still delivers the latest state to a late observer.
        loadReviews()
    }

    // endregion

    // region ============= Реализация ===============

    private fun loadReviews() {
        launchRx {
            doctorReviewsRepository.loadReviewsFromServer(doctorId)
                .map(::mapData)
                .logErrorAndRetry()
                .compose(ioToMainComposer.single())
                .subscribe(
                    { data ->
                        _screenState.postValue(ScreenState.Content(data))
                    },
                    { e ->
                        dialogsManager.showMessageError(
                            e,
                            StringCodes.ERROR_REQUEST
                        )
                    }
                )
        }
    }

    /**
     * Keeps the repository's order. An empty list gives an empty Content instead of leaving the
     * screen in Loading.
     */
    private fun mapData(review: List<DoctorReview>): List<WidgetItem> {
        return review.map { doctorReview ->
            ReviewItemWidget(doctorReviewToPresModelMapper.map(doctorReview))
        }
    }

    // endregion
}
