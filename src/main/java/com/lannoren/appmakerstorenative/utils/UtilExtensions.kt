/*
 * Small extensions for views, URLs, density conversion and logging; the dp conversion reads
 * display metrics from the global AMSApplication.app.
 */
package com.lannoren.appmakerstorenative.utils

import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.lannoren.appmakerstorenative.AMSApplication

fun TextView?.setTextOrHide(fillText: CharSequence?) {
    if (this != null) {
        // Whitespace-only text also hides the view, and GONE frees its layout space; a null
        // receiver does nothing.
        if (fillText == null || fillText.isBlank()) {
            this.visibility = View.GONE
        } else {
            this.text = fillText
            this.visibility = View.VISIBLE
        }
    }
}

fun String?.getYoutubeVideoId(): String? {
    return try {
        val uri = Uri.parse(this)
        // Only the "v" query parameter is read, so a URL containing v=abc123 gives "abc123", and a
        // URL without it gives null.
        uri?.getQueryParameter("v");
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Truncates toward zero: 3.dp() at density 2.625 gives 7.875, which becomes 7.
 */
fun Int.dp(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), AMSApplication.app.resources.displayMetrics).toInt()

fun Any?.log(tag: String = "", msg: String? = "") {
    // Logging is disabled
}
