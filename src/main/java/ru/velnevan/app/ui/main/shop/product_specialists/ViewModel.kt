/*
 * Builds the specialists list once, at creation, from the product that the product service holds
 * in its cache. A product missing from the cache, or one without specializations, yields empty
 * content rather than an error. Each specialization is mapped to a presentation model and wrapped
 * in a list item widget.
 */
package ru.velnevan.app.ui.main.shop.product_specialists

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.services.products.ProductService
import ru.velnevan.app.widgets.specialist.SpecialistItemWidget
import ru.velnevan.app.widgets.specialist.SpecialistPresModel

class ViewModel(
    private val productId: Long,
    private val productService: ProductService,
    private val specializationToPresModelMapper: SpecializationToPresModelMapper
) : RxViewModel() {
    /**
     * Starting as Loading lets an observer that attaches before the posted content lands show
     * progress first.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    init {
        val productSpecializations = productService.getProductFromCache(productId)?.specializations
            ?.map { specializationToPresModelMapper.map(it) } ?: listOf()
        // postValue applies the value asynchronously on the main thread, so observers may briefly
        // see Loading first.
        _screenState.postValue(ScreenState.Content(mapData(productSpecializations)))
    }

    private fun mapData(specialists: List<SpecialistPresModel>): List<WidgetItem> {
        val result = arrayListOf<WidgetItem>()
        specialists.forEach { model ->
            result.add(SpecialistItemWidget(model))
        }
        return result
    }
}
