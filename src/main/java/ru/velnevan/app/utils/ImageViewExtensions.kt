/*
 * Tints image views and loads URLs into them with Glide, reporting success or failure through
 * callbacks. Both loaders attach the same listener, which only notifies and leaves it to Glide to
 * put the result into the view. The second loader differs only in its disk caching.
 */
package ru.velnevan.app.utils

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

fun ImageView.setTintColor(color: Int?) {
    // A null color clears the tint instead of setting one.
    ImageViewCompat.setImageTintList(this, color?.let { ColorStateList.valueOf(it) })
}

fun ImageView.setImageWithGlide(
    imageUrl: String
    , onReady: () -> Unit
    , onFailed: () -> Unit
) {
    Glide.with(this)
            .load(imageUrl)
            .listener(createDefaultLoadingListener(onReady, onFailed))
            .into(this)
}

fun ImageView.setImageWithGlideCacheEnabled(
    imageUrl: String
    , onReady: () -> Unit
    , onFailed: () -> Unit
) {
    Glide.with(this)
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(createDefaultLoadingListener(onReady, onFailed))
            .into(this)
}

/**
 * The callbacks are nullable here, although both callers in this file always pass them.
 */
private fun createDefaultLoadingListener(onReady: (() -> Unit)? = null, onFailed: (() -> Unit)? = null): RequestListener<Drawable> {
    return object : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            onReady?.invoke()
            // Returning false lets Glide set the drawable on the target. Returning true would mean
            // the listener had handled it.
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            onFailed?.invoke()
            // The same applies on failure: false keeps Glide's own failure handling for the
            // target.
            return false
        }
    }
}
