package ru.velnevan.app.ui.main.shop

import org.koin.dsl.module

val shopMainFragmentModule = module {

    // Arguments: product id, then ShopRepository, UserAuthorizationService, LoginByPhoneService,
    // BuyProductService, MainScreenContentService, DialogsManager, RefreshId and the two mappers
    factory { (productId: Long?) ->
        ViewModel(
            productId,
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
