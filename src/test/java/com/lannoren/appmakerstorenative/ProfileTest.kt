/*
 * Tests anna's profile screen after sign-in, its editor and its password form, against values in
 * the server's user record. Listed fields that have values and the one filled custom field must
 * show, while the contact e-mail and address rows stay hidden. An edited city must reach both the
 * screen and the server. The password form is taken through each field check, then a wrong and a
 * right current password.
 */
package com.lannoren.appmakerstorenative

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lannoren.appmakerstorenative.fragments.login.LoginChangePassword
import com.lannoren.appmakerstorenative.fragments.login.LoginShowProfile
import com.lannoren.appmakerstorenative.view.ThemedEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : AppTestBase() {
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    @Test
    fun showsTheListedFieldsThatHaveValuesAndTheFilledCustomFields() {
        signInAs("anna", "secret1")
        val texts = texts(activity.window.decorView)
        // The value is passed as the message, so a failure names the missing text.
        for (value in listOf("anna", "anna@example.com", "+4915100000001", "Anna", "Schmidt", "Berlin", "1990-05-01", "Female", "Dog:", "Rex")) assertTrue(value, value in texts)
        // An empty contact e-mail and address are expected to hide their rows.
        assertFalse(shown(R.id.llContactEmail))
        assertFalse(shown(R.id.llAddress))
        assertEquals(1, view<LinearLayout>(R.id.llCustomFields).childCount)
    }

    @Test
    fun editedProfileIsSavedAndShown() {
        signInAs("anna", "secret1")
        press(R.id.btnEditProfile)
        val fields = view<LinearLayout>(R.id.llFields)
        // The city is the sixth field, at index 5, and starts from the stored value.
        assertEquals("Berlin", (fields.getChildAt(5) as ThemedEditText).text.toString())
        (fields.getChildAt(5) as ThemedEditText).setText("Hamburg")
        press(R.id.btnSave)
        // Saving returns to the profile; waiting for its view makes tvCity be read from the new
        // screen.
        waitFor { fragments().any { it is LoginShowProfile && it.view != null } }
        assertEquals("Hamburg", view<TextView>(R.id.tvCity).text)
        assertEquals("Hamburg", server.find("users", "login", "anna").get("city").asString)
    }

    @Test
    fun changePasswordChecksTheFieldsAndTheCurrentPassword() {
        signInAs("anna", "secret1")
        press(R.id.btnChangePassword)
        fun change(current: String, new: String, confirm: String) {
            type(R.id.etCurrentPassword, current)
            type(R.id.etNewPassword, new)
            type(R.id.etConfirmNewPassword, confirm)
            // The form's submit button has the same id as the profile button that opened the form.
            press(R.id.btnChangePassword)
        }
        // One press checks every field: an empty current password and a 3-character new one give
        // both errors at once.
        change("", "abc", "abcdefg")
        assertEquals("This field must not be empty", view<ThemedEditText>(R.id.etCurrentPassword).error)
        assertEquals("At least 6 characters", view<ThemedEditText>(R.id.etNewPassword).error)
        change("secret1", "abcdefg", "abcdefh")
        // On a mismatch the error sits on the confirm field, not on the new password field.
        assertEquals("Passwords do not match", view<ThemedEditText>(R.id.etConfirmNewPassword).error)
        change("wrong", "abcdefg", "abcdefg")
        waitForToast("The current password is wrong")
        // A wrong current password keeps the form open.
        assertTrue(fragments().any { it is LoginChangePassword })
        change("secret1", "abcdefg", "abcdefg")
        waitForToast("The password is changed")
        assertFalse(fragments().any { it is LoginChangePassword })
        assertEquals("abcdefg", server.find("users", "login", "anna").get("password").asString)
    }
}
