/*
 * On creation, it maps the last bought product and hands it to the view. The OK button sets a flag
 * and closes the popup, and onDestroy then opens the ProductScreen for that product and its order.
 * lastBoughtProduct is force-unwrapped in onCreate and onDestroy, so it must be set before the
 * popup opens and stay set until it closes.
 */
package ru.velnevan.app.ui.product_bought_popup

import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.services.buy_product.BuyProductService
import ru.velnevan.app.ui.product.ProductScreen

class Presenter(view: View) : MvpPresenter<View>(view) {

    // TODO: Избавиться от инжектинга в презентор
    private val buyProductService: BuyProductService by inject()
    private val productToPresModelMapper = ProductToPresModelMapper()
    /**
     * Only onOkClicked sets this, so any other way of closing skips the navigation.
     */
    private var showProductScreenAfterClose = false

    override fun onCreate() {
        view?.refreshProduct(productToPresModelMapper.map(buyProductService.lastBoughtProduct!!))
    }

    override fun onDestroy() {
        // Navigation happens after the base teardown and only when OK was pressed.
        super.onDestroy()
        if (showProductScreenAfterClose)
            screensManager.showScreen(
                ProductScreen.newInstance(
                    productId = buyProductService.lastBoughtProduct!!.id,
                    orderId = buyProductService.lastBoughtProduct!!.orderId
                )
            )
    }

    fun onOkClicked() {
        showProductScreenAfterClose = true
        closeScreen()
    }
}
