/*
 * Builds the support phone list for the screen and opens the phone app when an item is clicked. On
 * construction it reads the cached phones directly and maps each one to a title widget. It then
 * posts Content to screenState, which starts as Loading.
 */
package ru.velnevan.app.ui.support

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.support_phones.SupportPhone
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepository
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.widgets.text_title.TitleItemWidget

class ViewModel(
    private val startActivitiesManager: StartActivitiesManager,
    private val supportPhonesRepository: SupportPhonesRepository,
    private val supportPhoneToPresModelMapper: SupportPhoneToPresModelMapper
) : RxViewModel() {

    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    init {
        val phones = supportPhonesRepository.getPhonesFromCache()
        // postValue hands the value to the main thread later, so observers may briefly see Loading
        // before Content.
        _screenState.postValue(ScreenState.Content(mapData(phones)))
    }

    private fun mapData(phones: List<SupportPhone>): List<WidgetItem> {
        val result = mutableListOf<WidgetItem>()
        phones.forEachIndexed { index, phone ->
            val isLast = phones.size - 1 == index
            val phoneModel = supportPhoneToPresModelMapper.map(phone, isLast)
            phoneModel.onClick = { model ->
                model.title?.let {
                    onSupportPhoneClicked(it)
                }
            }
            result.add(TitleItemWidget(phoneModel))
        }
        return result
    }

    private fun onSupportPhoneClicked(phone: String){
        startActivitiesManager.openPhoneApp(phone)
    }
}
