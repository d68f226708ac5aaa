package ru.velnevan.app.ui.main.shop

import org.koin.dsl.module

val shopMainFragmentModule = module {

    // Arguments: pre-selected category id, then ShopRepository, UserAuthorizationService,
    // LoginByPhoneService, BuyProductService, MainScreenContentService, DialogsManager, RefreshId
    // and the two mappers
    factory { (preSelectedCategoryId: Long?) ->
        ViewModel(
            preSelectedCategoryId,
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // Mappers are factories, so each injection gets a new instance, which works because neither
    // mapper keeps any state.
    factory {
        ShopProductToPresModelMapper()
    }

    factory {
        ProductsCategoryToPresModelMapper()
    }
}
