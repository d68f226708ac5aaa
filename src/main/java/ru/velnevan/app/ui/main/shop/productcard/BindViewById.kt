package ru.velnevan.app.ui.main.shop.productcard

import androidx.annotation.IdRes

/**
 * Names the view a screen field holds. Nothing reads it at run time: FindViewsDelegate looks the
 * views up and fills the fields.
 */
@Target(AnnotationTarget.FIELD)
annotation class BindViewById(@IdRes val id: Int)
