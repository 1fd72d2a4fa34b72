package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet
import com.lannoren.appmakerstorenative.utils.contrastToWhiteColor
import com.lannoren.appmakerstorenative.utils.setThemedTextColor
import com.lannoren.appmakerstorenative.MainActivity
import com.rengwuxian.materialedittext.MaterialEditText

/**
 * A button whose text takes the app's colour.
 */
class ThemedButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    init {
        // Only a context that is MainActivity itself counts as main; a wrapper around it counts as
        // another screen.
        setThemedTextColor(context is MainActivity)
    }
}

/**
 * A check box whose box takes the app's colour.
 */
class ThemedCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs) {
    init {
        // One colour for every state, checked or not.
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(context.contrastToWhiteColor))
    }
}

/**
 * An edit text in the app's colour, with MaterialEditText's validators (addValidator, validate).
 */
class ThemedEditText(context: Context, attrs: AttributeSet?) : MaterialEditText(context, attrs) {
    init {
        setPrimaryColor(context.contrastToWhiteColor)
    }
}

object ActionBarUtils {
    /**
     * Shows or hides the action bar of an AppCompat activity.
     */
    @JvmStatic
    fun show(activity: android.app.Activity?, show: Boolean) {
        // A null activity, one that isn't AppCompat, or one without an action bar is left alone.
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        if (show) actionBar.show() else actionBar.hide()
    }
}
