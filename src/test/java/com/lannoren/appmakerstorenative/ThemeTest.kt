/*
 * Checks that the theme helpers read the palette loaded for each screen: the main activity and a
 * HostActivity get different primary, secondary and tertiary colours. It also checks which palette
 * colour contrastToWhiteColor picks and the inverse text colours. The remaining checks cover the
 * dark or light search icon, a tinted drawable being a new object, and white text with a black
 * shadow.
 */
package com.lannoren.appmakerstorenative

import android.graphics.Color
import android.support.v7.widget.SearchView
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.utils.AppThemeUtils
import com.lannoren.appmakerstorenative.utils.contrastToWhiteColor
import com.lannoren.appmakerstorenative.utils.getCompatTintedDrawable
import com.lannoren.appmakerstorenative.utils.setInverseTextColorWithShadow
import com.lannoren.appmakerstorenative.utils.setThemedIcon
import com.lannoren.appmakerstorenative.utils.themedPrimaryColor
import com.lannoren.appmakerstorenative.utils.themedSecondaryColor
import com.lannoren.appmakerstorenative.utils.themedTertiaryColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ThemeTest : AppTestBase() {
    @Test
    fun helpersUseTheLoadedPaletteOfTheScreen() {
        val main = startMain()
        // A plain support Fragment is enough here, since only the host's palette is read.
        val other = Robolectric.buildActivity(HostActivity::class.java, HostActivity.intent(main, android.support.v4.app.Fragment::class.java)).setup().get()
        assertEquals(listOf("#FFFFFF", "#3F51B5", "#C5CAE9").map(Color::parseColor), listOf(main.themedPrimaryColor, main.themedSecondaryColor, main.themedTertiaryColor))
        assertEquals(listOf("#263238", "#FF9800", "#455A64").map(Color::parseColor), listOf(other.themedPrimaryColor, other.themedSecondaryColor, other.themedTertiaryColor))
        // The main palette is light: its secondary colour reads on white; the other one is dark: its background does.
        assertEquals(Color.parseColor("#3F51B5"), main.contrastToWhiteColor)
        assertEquals(Color.parseColor("#263238"), other.contrastToWhiteColor)
        assertEquals(Color.BLACK, AppThemeUtils.getInverseTextColor(true))
        assertEquals(Color.WHITE, AppThemeUtils.getInverseTextColor(false))

        val search = SearchView(main)
        search.setThemedIcon(true)
        // createdFromResId tells which drawable resource the icon came from: true is expected to
        // give the dark icon.
        assertEquals(R.drawable.ic_search_dark, shadowOf(search.findViewById<ImageView>(R.id.search_button)!!.drawable).createdFromResId)
        search.setThemedIcon(false)
        assertEquals(R.drawable.ic_search_light, shadowOf(search.findViewById<ImageView>(R.id.search_button)!!.drawable).createdFromResId)

        // assertNotSame checks only identity: the tinted drawable must not be the very object that
        // getDrawable returns.
        assertNotSame(main.getCompatTintedDrawable(R.drawable.ic_arrow_up), main.getDrawable(R.drawable.ic_arrow_up))
        val text = TextView(main)
        // With false the text turns white with a black shadow, the same colour as
        // getInverseTextColor(false).
        text.setInverseTextColorWithShadow(false)
        assertEquals(Color.WHITE, text.currentTextColor)
        assertEquals(Color.BLACK, text.shadowColor)
    }
}
