package ru.velnevan.app.base.glide

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.RequestManager

/**
 * The app's entry point to Glide. Glide's annotation processor would generate it from an
 * AppGlideModule marked @GlideModule; the app's GlideModule carries no such mark, so it is written
 * here: the first request sets Glide up with that module (its options and the OkHttp client with
 * the app's interceptors), then each call hands over to Glide.with.
 */
object GlideApp {

    @Volatile
    private var initialized = false

    @JvmStatic
    fun with(context: Context): RequestManager {
        init(context)
        return Glide.with(context)
    }

    @JvmStatic
    fun with(activity: Activity): RequestManager {
        init(activity)
        return Glide.with(activity)
    }

    @JvmStatic
    fun with(activity: FragmentActivity): RequestManager {
        init(activity)
        return Glide.with(activity)
    }

    @JvmStatic
    fun with(fragment: Fragment): RequestManager {
        init(fragment.requireContext())
        return Glide.with(fragment)
    }

    @JvmStatic
    fun with(view: View): RequestManager {
        init(view.context)
        return Glide.with(view)
    }

    private fun init(context: Context) {
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            val appContext = context.applicationContext
            val module = GlideModule()
            val builder = GlideBuilder()
            module.applyOptions(appContext, builder)
            Glide.init(appContext, builder)
            val glide = Glide.get(appContext)
            module.registerComponents(appContext, glide, glide.registry)
            initialized = true
        }
    }
}
