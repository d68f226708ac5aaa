/*
 * Declares an empty class with no properties or behavior.
 */
package ru.velnevan.app.models.services.buy_product

class BoughtProductInfo
