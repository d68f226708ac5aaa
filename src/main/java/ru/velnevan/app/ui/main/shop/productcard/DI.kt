/*
 * Registers the product card screen's objects with Koin as factories, so each request gets a new
 * instance rather than a shared one. The ViewModel is built from a Long product id and ten
 * collaborators, all resolved by type from the container.
 */
package ru.velnevan.app.ui.main.shop.productcard

import org.koin.dsl.module
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.models.data.documents.repository.DocumentsRepository
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.models.services.analytics.AnalyticService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.buy_product.BuyProductService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.models.services.products.ProductService
import ru.velnevan.app.ui.documents.DocumentShortInfoToPresModelMapper

/**
 * Here is defined what classes
 * creates every time when we called from outside
 * in other words it not singletons, or constructors, or objects which implements custom interface
 */
val productCardScreenModule = module {
    // Every constructor argument is looked up by type, so each of these types must be registered
    // in some loaded module or creating the ViewModel fails; the mapper it needs is registered
    // just below.
    factory {
        ViewModel(
            productId = get<Long>(),
            productService = get<ProductService>(),
            buyProductService = get<BuyProductService>(),
            dialogsManager = get<DialogsManager>(),
            mainScreenContentService = get<MainScreenContentService>(),
            loginByPhoneService = get<LoginByPhoneService>(),
            userAuthorizationService = get<UserAuthorizationService>(),
            documentsRepository = get<DocumentsRepository>(),
            startActivitiesManager = get<StartActivitiesManager>(),
            analyticService = get<AnalyticService>(),
            shopProductToPresModelMapper = get<ShopProductToPresModelMapper>()
        )
    }
    // The mapper fetches its TranslationsRepository through KoinComponent, so that repository must
    // also be registered somewhere.
    factory {
        ShopProductToPresModelMapper()
    }
    // This is also a factory, so each injection creates a new mapper.
    factory {
        DocumentShortInfoToPresModelMapper()
    }
}
