/*
 * Logs Firebase Analytics standard events for app open, sign-up, login and an ecommerce flow of
 * viewing, selecting, checkout, payment info and purchase. install must be called with the
 * Application first; until then analytics is null and every method silently does nothing. Each
 * ecommerce method builds an item Bundle and an event Bundle, nests the item under ITEMS, and puts
 * only the keys whose arguments are non-null.
 */
package ru.velnevan.app.analytics.analytics_service

import android.app.Application
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseService {

    /**
     * Public and mutable, so any caller can replace or clear the instance; the null-safe calls
     * below tolerate that.
     */
    var analytics: FirebaseAnalytics? = null

    fun install(application: Application) {
        // getInstance returns one shared instance per process, so calling install again only
        // stores the same instance again.
        analytics = FirebaseAnalytics.getInstance(application)
    }

    fun setUserProperty(propertiesName: String, value: String) {
        analytics?.setUserProperty(propertiesName, value)
    }

    /**
     * Does nothing when install has not run; otherwise it logs one SIGN_UP event per call, with no
     * deduplication.
     */
    fun signUp() {
        analytics?.let { firebaseAnalytics ->
            val bundle = Bundle().apply {
                // METHOD always carries the literal sign_up.
                putString(FirebaseAnalytics.Param.METHOD, "sign_up")
            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)
        }
    }

    fun appOpen() {
        analytics?.let { firebaseAnalytics ->
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null)
        }
    }

    /**
     * Mirrors signUp, with the literal login as METHOD.
     */
    fun login() {
        analytics?.let { firebaseAnalytics ->
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.METHOD, "login")
            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
        }
    }


    /**
     * Package and doctor fields share the ITEM_ID and ITEM_NAME keys, and a Bundle keeps the last
     * put, so when both are given the doctor values win. Example: packageId p1 with doctorId d7
     * leaves ITEM_ID as d7.
     */
    fun selectItem(
        packageId: String? = null,
        packageName: String? = null,
        doctorId: String? = null,
        doctorName: String? = null,
        serviceId: String? = null,
        serviceName: String? = null,
        price: Double? = null
    ) {
        // Bound to a local, so the whole event uses one instance even if analytics is reassigned
        // meanwhile.
        analytics?.let { firebaseAnalytics ->
            val itemParams = Bundle().apply {
                packageId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, packageId) }
                packageName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, packageName) }
                doctorId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, doctorId) }
                doctorName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, doctorName) }
                price?.let { putDouble(FirebaseAnalytics.Param.PRICE, it) }
            }

            val params = Bundle().apply {
                // Here the service goes on the event as the item list, unlike viewItem, which puts
                // it on the item.
                serviceName?.let { putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, it) }
                serviceId?.let { putString(FirebaseAnalytics.Param.ITEM_LIST_ID, it) }
                // ITEMS is stored as a single Bundle parcelable rather than as an array of items.
                putParcelable(FirebaseAnalytics.Param.ITEMS, itemParams)
            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, params)
        }
    }


    /**
     * Uses the same key sharing as selectItem, so doctor values overwrite package values in the
     * item.
     */
    fun viewItem(
        packageId: String? = null,
        packageName: String? = null,
        doctorId: String? = null,
        doctorName: String? = null,
        serviceId: String? = null,
        serviceName: String? = null,
        currency: String? = null,
        value: Double? = null
    ) {
        analytics?.let { firebaseAnalytics ->
            val itemParams = Bundle().apply {
                packageId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, it) }
                packageName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, it) }
                doctorId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, it) }
                doctorName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, it) }
                serviceId?.let { putString(FirebaseAnalytics.Param.ITEM_LIST_ID, it) }
                serviceName?.let { putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, it) }
                // value feeds both the item PRICE and the event VALUE; passing 1500.0 sets both to
                // 1500.0.
                value?.let { putDouble(FirebaseAnalytics.Param.PRICE, it) }
            }

            val params = Bundle().apply {
                currency?.let { putString(FirebaseAnalytics.Param.CURRENCY, it) }
                putParcelable(FirebaseAnalytics.Param.ITEMS, itemParams)
                value?.let { putDouble(FirebaseAnalytics.Param.VALUE, it) }
            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params)
        }
    }


    /**
     * Carries no item details: ITEMS is always an empty Bundle, and only the payment-level fields
     * are sent.
     */
    fun addPaymentInfo(
        coupon: String? = null,
        currency: String? = null,
        paymentType: String? = null,
        value: Double? = null
    ) {
        analytics?.let { firebaseAnalytics ->
            val itemParams = Bundle()

            val params = Bundle().apply {
                coupon?.let { putString(FirebaseAnalytics.Param.COUPON, it) }
                currency?.let { putString(FirebaseAnalytics.Param.CURRENCY, it) }
                putParcelable(FirebaseAnalytics.Param.ITEMS, itemParams)
                paymentType?.let { putString(FirebaseAnalytics.Param.PAYMENT_TYPE, it) }
                value?.let { putDouble(FirebaseAnalytics.Param.VALUE, it) }
            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, params)
        }
    }


    /**
     * Builds the item exactly as viewItem does and adds an optional coupon on the event.
     */
    fun beginCheckout(
        packageId: String? = null,
        packageName: String? = null,
        doctorId: String? = null,
        doctorName: String? = null,
        serviceId: String? = null,
        serviceName: String? = null,
        coupon: String? = null,
        currency: String? = null,
        value: Double? = null
    ) {
        analytics?.let { firebaseAnalytics ->
            val itemParams = Bundle().apply {
                packageId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, it) }
                packageName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, it) }
                doctorId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, it) }
                doctorName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, it) }
                serviceId?.let { putString(FirebaseAnalytics.Param.ITEM_LIST_ID, it) }
                serviceName?.let { putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, it) }
                value?.let { putDouble(FirebaseAnalytics.Param.PRICE, it) }
            }

            val params = Bundle().apply {
                coupon?.let { putString(FirebaseAnalytics.Param.COUPON, it) }
                currency?.let { putString(FirebaseAnalytics.Param.CURRENCY, it) }
                putParcelable(FirebaseAnalytics.Param.ITEMS, itemParams)
                value?.let { putDouble(FirebaseAnalytics.Param.VALUE, it) }
            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params)
        }
    }


    /**
     * Reported under the standard PURCHASE event; item fields follow the same overwrite order as
     * the other methods, and value again fills both PRICE and VALUE.
     */
    fun payProduct(
        packageId: String? = null,
        packageName: String? = null,
        doctorId: String? = null,
        doctorName: String? = null,
        serviceId: String? = null,
        serviceName: String? = null,
        affiliation: String? = null,
        coupon: String? = null,
        currency: String? = null,
        shipping: Double? = null,
        tax: Double? = null,
        transactionId: String? = null,
        value: Double? = null
    ) {
        analytics?.let { firebaseAnalytics ->
            val itemParams = Bundle().apply {
                packageId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, it) }
                packageName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, it) }
                // doctorId is put after packageId, so with both given ITEM_ID holds the doctor's
                // ID.
                doctorId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, it) }
                doctorName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, it) }
                serviceId?.let { putString(FirebaseAnalytics.Param.ITEM_LIST_ID, it) }
                serviceName?.let { putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, it) }
                value?.let { putDouble(FirebaseAnalytics.Param.PRICE, it) }
            }

            val params = Bundle().apply {
                affiliation?.let { putString(FirebaseAnalytics.Param.AFFILIATION, it) }
                coupon?.let { putString(FirebaseAnalytics.Param.COUPON, it) }
                currency?.let { putString(FirebaseAnalytics.Param.CURRENCY, it) }
                putParcelable(FirebaseAnalytics.Param.ITEMS, itemParams)
                // Shipping and tax are sent as given; nothing here checks that they add up to
                // value.
                shipping?.let { putDouble(FirebaseAnalytics.Param.SHIPPING, it) }
                tax?.let { putDouble(FirebaseAnalytics.Param.TAX, it) }
                transactionId?.let { putString(FirebaseAnalytics.Param.TRANSACTION_ID, it) }
                value?.let { putDouble(FirebaseAnalytics.Param.VALUE, it) }
            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params)
        }
    }

}
