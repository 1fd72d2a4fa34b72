/*
 * Extension helpers that pick colours and icons from the AppContentSettings singleton, using the
 * main-screen variant either when an isMain flag is set or when the Context is a MainActivity.
 * Tinted drawables, themed text and contrastToWhiteColor all take their colour from
 * AppThemeUtils.getContrastToWhiteColor. So each one follows whatever that call returns for the
 * chosen screen.
 */
package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.SearchView
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.R

/**
 * Returns null when the receiver Context is null; otherwise it returns a wrapped copy of the
 * resource tinted with the contrast colour.
 */
fun Context?.getCompatTintedDrawable(@DrawableRes drawableRes: Int, isMain: Boolean = false): Drawable? {
    var drawableWithTint: Drawable? = null
    if (this != null) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        val drawableTemp: Drawable? = ContextCompat.getDrawable(this, drawableRes)?.mutate()
        drawableWithTint = DrawableCompat.wrap(drawableTemp!!)

        val tintColor: Int = AppThemeUtils.getContrastToWhiteColor(isMain)
        DrawableCompat.setTint(drawableWithTint!!, tintColor)
    }
    return drawableWithTint
}

fun SearchView.setThemedIcon(isMain: Boolean) {
    val appContentSettings = AppContentSettings.getInstance()
    // Light backgrounds get the dark search icon and dark backgrounds get the light one; if the
    // view has no search_button child, nothing changes.
    val isLight = if(isMain) appContentSettings.isMainLight else appContentSettings.isLight
    val image = findViewById<ImageView>(R.id.search_button)
    if(image != null) image.setImageResource(if(isLight) R.drawable.ic_search_dark else R.drawable.ic_search_light)
}

fun TextView.setThemedTextColor(isMain: Boolean) {
    val textColor = AppThemeUtils.getContrastToWhiteColor(isMain)
    this.setTextColor(textColor)
}

fun TextView.setInverseTextColorWithShadow(isLight: Boolean) {
    this.setTextColor(if (isLight) Color.BLACK else Color.WHITE)
    // The shadow is always the opposite of the text colour: light gives black text with a white
    // shadow (radius 2, offset 1,1), and dark gives the reverse.
    this.setShadowLayer(2f, 1f, 1f, if (!isLight) Color.BLACK else Color.WHITE)
}

/**
 * A MainActivity reads the main* colours and any other Context reads the plain ones; the tertiary
 * and secondary properties below follow the same rule.
 */
val Context.themedPrimaryColor: Int
    get() = if (this is MainActivity) AppContentSettings.getInstance().mainBackgroundColor else AppContentSettings.getInstance().backgroundColor

val Context.themedSecondaryColor: Int
    get() = if (this is MainActivity) AppContentSettings.getInstance().secondaryMainBackgroundColor else AppContentSettings.getInstance().secondaryBackgroundColor

val Context.themedTertiaryColor: Int
    get() = if (this is MainActivity) AppContentSettings.getInstance().tertiaryMainBackgroundColor else AppContentSettings.getInstance().tertiaryBackgroundColor

val Context.contrastToWhiteColor: Int
    get() = AppThemeUtils.getContrastToWhiteColor(this is MainActivity)
