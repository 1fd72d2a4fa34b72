package com.lannoren.appmakerstorenative.utils

import android.graphics.Color
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import io.realm.Realm

/**
 * The app's colours, from the app content that the start loaded (defaults before that): one
 * palette for the main screen and one for the others, each light or dark.
 */
class AppContentSettings private constructor(content: RealmAppContent?) {
    /**
     * Each value is read once, at construction; a fresh getInstance is needed to see later
     * content.
     */
    val mainBackgroundColor = color(content?.mainBackgroundColor, Color.WHITE)
    val secondaryMainBackgroundColor = color(content?.secondaryMainBackgroundColor, DEFAULT_SECONDARY)
    val tertiaryMainBackgroundColor = color(content?.tertiaryMainBackgroundColor, DEFAULT_TERTIARY)
    val backgroundColor = color(content?.backgroundColor, Color.WHITE)
    val secondaryBackgroundColor = color(content?.secondaryBackgroundColor, DEFAULT_SECONDARY)
    val tertiaryBackgroundColor = color(content?.tertiaryBackgroundColor, DEFAULT_TERTIARY)
    val isMainLight = content?.isMainLight ?: true
    val isLight = content?.isLight ?: true

    /**
     * Only null or empty falls back to the default; any other text that parseColor can't read
     * throws IllegalArgumentException.
     */
    private fun color(value: String?, default: Int) = if (value.isNullOrEmpty()) default else Color.parseColor(value)

    companion object {
        private val DEFAULT_SECONDARY = Color.parseColor("#3F51B5")
        private val DEFAULT_TERTIARY = Color.parseColor("#E0E0E0")

        @JvmStatic
        fun getInstance() = AppContentSettings(Realm.getDefaultInstance().where(RealmAppContent::class.java).findFirst())
    }
}

object AppThemeUtils {
    /**
     * A colour that reads on white: the background of a dark palette, the secondary colour of a
     * light one.
     */
    @JvmStatic
    fun getContrastToWhiteColor(isMain: Boolean): Int {
        val settings = AppContentSettings.getInstance()
        return if (isMain) {
            // With a light main palette this gives the secondary colour (#3F51B5 by default), with
            // a dark one the main background.
            if (settings.isMainLight) settings.secondaryMainBackgroundColor else settings.mainBackgroundColor
        } else {
            if (settings.isLight) settings.secondaryBackgroundColor else settings.backgroundColor
        }
    }

    /**
     * A text colour that reads on the screen's background: black on a light palette, white on a dark
     * one.
     */
    @JvmStatic
    fun getInverseTextColor(isMain: Boolean): Int {
        val settings = AppContentSettings.getInstance()
        // isMain picks which palette's flag decides.
        return if (if (isMain) settings.isMainLight else settings.isLight) Color.BLACK else Color.WHITE
    }
}
