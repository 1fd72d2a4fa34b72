/*
 * Small helpers for toasts, the soft keyboard, Glide image loading, capitalisation, bitmap
 * resizing and opening links; @JvmStatic lets Java call them as statics. The toast, keyboard and
 * Glide helpers take a nullable context or view and do nothing when it is null.
 */
package com.lannoren.appmakerstorenative.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.annotation.StringRes
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import java.io.File

object Toaster {
    @JvmStatic
    fun showShort(context: Context?, @StringRes resId: Int) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showShort(view: View?, @StringRes resId: Int) = showShort(view?.context, resId)

    @JvmStatic
    fun showLong(context: Context?, @StringRes resId: Int) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
    }
}

object KeyboardUtil {
    @JvmStatic
    fun show(view: View?) {
        if (view == null) return
        // The input method shows the keyboard for the focused view, so focus moves there first.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hide(view: View?) {
        if (view == null) return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * Loads images into image views through Glide; a null context or view loads nothing.
 */
object Glider {
    @JvmStatic
    fun show(context: Context?, url: String?, imageView: ImageView?) {
        if (context != null && imageView != null) Glide.with(context).load(url).into(imageView)
    }

    @JvmStatic
    fun show(context: Context?, file: File, imageView: ImageView?) {
        if (context != null && imageView != null) Glide.with(context).load(file).into(imageView)
    }

    @JvmStatic
    fun showWithPlaceholder(context: Context?, url: String?, imageView: ImageView?, placeholder: Int) {
        if (context != null && imageView != null) Glide.with(context).load(url).placeholder(placeholder).into(imageView)
    }
}

/**
 * capitalize splits on single spaces only, so runs of spaces come back unchanged: "a  b" gives "A
 * B".
 */
object WordUtils {
    /**
     * Upper-cases the first letter of each word.
     */
    @JvmStatic
    fun capitalize(text: String): String = text.split(" ").joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }
}

object BitmapUtils {
    /**
     * Decodes the image at path, scaled to cover width x height and cropped to it from the centre;
     * null when it can't be decoded.
     */
    @JvmStatic
    fun resizeAndCrop(path: String, width: Int, height: Int): Bitmap? {
        val source = BitmapFactory.decodeFile(path) ?: return null
        // This is the scale that makes both sides at least the target. For example, a 400x300
        // image into 200x200 gives max(0.5, 0.667) = 0.667, which scales it to 267x200.
        val scale = Math.max(width.toFloat() / source.width, height.toFloat() / source.height)
        // Taking the max with the target keeps rounding from dropping a side below it, which would
        // push the crop out of bounds.
        val scaled = Bitmap.createScaledBitmap(source, Math.max(width, Math.round(source.width * scale)), Math.max(height, Math.round(source.height * scale)), true)
        // Crops the centre; in the example, x = (267 - 200) / 2 = 33 and y = 0.
        return Bitmap.createBitmap(scaled, (scaled.width - width) / 2, (scaled.height - height) / 2, width, height)
    }
}

object IntentUtils {
    fun openLink(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
