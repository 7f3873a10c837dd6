/*
 * Glide helpers that load images, bitmaps or downloaded files, each first checking with
 * assertActivityNotDestroy that the context is still usable. The ImageView helpers return silently
 * on a null or empty URL or a destroyed activity. The callback helpers call failed instead, so the
 * caller always gets one of the two callbacks. Glide is bound to the context passed in.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import java.io.File

internal fun ImageView.loadFormUrl(url: String?) {
    // Both an empty URL and a destroyed activity end the call without touching the view.
    if (url.isNullOrEmpty() || !assertActivityNotDestroy(context)) return
    Glide.with(context).load(url).into(this)
}

internal fun ImageView.loadFormUrl(url: String?, placeHolder: Drawable?, errorHolder: Drawable?) {
    if (url.isNullOrEmpty() || !assertActivityNotDestroy(context)) return
    Glide.with(context).load(url).placeholder(placeHolder).error(errorHolder).into(this)
}

internal fun ImageView.loadFormUri(uri: Uri) {
    if (!assertActivityNotDestroy(context)) return
    // Skips the disk cache, so nothing is read from disk or written there for this Uri.
    Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).into(this)
}

internal fun getBitmapFormUri(context: Context, uri: Uri, failed: () -> Unit, success: (Bitmap) -> Unit) {
    if (!assertActivityNotDestroy(context)) {
        // Runs at once on the calling thread, before any load starts.
        failed.invoke()
        return
    }
    Glide.with(context)
        .load(uri)
        .asBitmap()
        .into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                success.invoke(resource)
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                failed.invoke()
            }
        })
}

internal fun ImageView.getImageFile(url: String, failed: () -> Unit, success: (File) -> Unit) {
    if (!assertActivityNotDestroy(context)) {
        failed.invoke()
        return
    }
    Glide.with(context)
        .load(url)
        .downloadOnly(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>?) {
                success.invoke(resource)
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                e?.printStackTrace()
                failed.invoke()
            }
        })
}

/**
 * Reports false only for a null context or an activity that is already destroyed. An Application,
 * any other context, and any context on API levels before 17 count as usable, because isDestroyed
 * only exists from level 17.
 */
fun assertActivityNotDestroy(ctx: Context?): Boolean =
    if (ctx == null) false
    else if (ctx is Application) true
    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) true
    else if (ctx is FragmentActivity) !ctx.isDestroyed
    else if (ctx is Activity) !ctx.isDestroyed
    else true
