/*
 * Tests sign-in, sign-up, password recovery, phone confirmation, Facebook sign-up and access
 * requests. It checks both the screen and the users stored by the test server. user looks up a
 * server record by login, so the tests can see what the app's requests changed there. runStarted
 * handles the screens that the login flow starts for a result: it builds a HostActivity from the
 * recorded intent, lets the test act on it, waits until the host is finishing, and then delivers
 * the host's result code and intent back to the main activity. A signed-in state is judged by
 * RealmUser.getUser() and by UserToken.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.facebook.AccessToken
import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.login.LoginRequestAccessFragment
import com.lannoren.appmakerstorenative.fragments.login.LoginShowProfile
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment
import com.lannoren.appmakerstorenative.fragments.login.RestorePasswordByPhoneFragment
import com.lannoren.appmakerstorenative.view.ThemedEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTestBase() {
    /**
     * The lookup is made again on each call, so later asserts see values such as sms_code or
     * password as the app's requests left them.
     */
    private fun user(login: String): JsonObject = server.find("users", "login", login)

    /** Runs the screen that the last click started for a result, and hands its result back. */
    private fun runStarted(work: (Activity) -> Unit) {
        // Takes the request that the last click started; the same intent is reused below to route
        // the result back.
        val started = shadowOf(activity).nextStartedActivityForResult
        val host = Robolectric.buildActivity(HostActivity::class.java, started.intent).setup().get()
        work(host)
        // The work must lead the host to finish, or this wait cannot succeed.
        waitFor { host.isFinishing }
        // A host that set no result intent hands back an empty Intent instead of null.
        shadowOf(activity).receiveResult(started.intent, shadowOf(host).resultCode, shadowOf(host).resultIntent ?: Intent())
        idle()
    }

    @Test
    fun signInChecksFieldsAndPasswordAndKeepsTheUser() {
        openLogin()
        press(R.id.btnLogin)
        // An empty login is refused by the field check, which shows as the EditText's error.
        assertEquals("This field must not be empty", view<ThemedEditText>(R.id.etLogin).error)
        signIn("anna", "wrong")
        waitForToast("Login or password is incorrect")
        // A wrong password leaves no stored user.
        assertNull(RealmUser.getUser())
        signIn("anna", "secret1")
        waitFor { RealmUser.getUser() != null }
        waitFor { fragments().any { it is LoginShowProfile } }
        assertEquals("anna", RealmUser.getUser()!!.login)
        // The stored token must be one that the server issued.
        assertTrue(UserToken.getToken() in server.tokens.keys)
        assertTrue(texts(activity.window.decorView).contains("Profile"))
    }

    @Test
    fun answersForALoginScreenLeftInTheBackStackAreSkipped() {
        startMain()
        // Two clicks leave the first login screen in the back stack, and
        // executePendingTransactions applies each click at once. As the test's name says, answers
        // meant for the screen left in the back stack must be skipped. The visible screen must
        // still show the Facebook button and the default +1 code.
        repeat(2) { activity.findViewById<View>(R.id.btnAccount)!!.performClick(); activity.supportFragmentManager.executePendingTransactions() }
        waitFor { view<View>(R.id.btnFBLogin).visibility == View.VISIBLE && view<TextView>(R.id.tvPhoneCode).text == "+1" }
    }

    @Test
    fun phoneLoginPutsTheChosenDialCodeBeforeTheNumber() {
        openLogin(emailMode = false)
        press(R.id.tvPhoneCode)
        runStarted { host ->
            val list = host.findViewById<ViewGroup>(R.id.container)!!.getChildAt(0) as ListView
            // Clicks the row whose text starts with Germany, wherever that row sits in the list;
            // the expected code is +49.
            list.performItemClick(null, (0 until list.count).first { (list.getItemAtPosition(it) as String).startsWith("Germany") }, 0)
        }
        assertEquals("+49", view<TextView>(R.id.tvPhoneCode).text)
        // The number is typed without its code. The app is expected to prepend +49, which matches
        // anna's phone +4915100000001 shown in ProfileTest.
        signIn("15100000001", "secret1")
        waitFor { RealmUser.getUser()?.login == "anna" }
    }

    @Test
    fun signUpRefusesATakenLoginAndSignsTheNewUserIn() {
        openLogin()
        press(R.id.rbNewCustomer)
        val fields = view<LinearLayout>(R.id.llFields)
        // The fields are filled by position: login, e-mail, four empty fields, then the password,
        // with the e-mail built from the login.
        fun fill(login: String) = listOf(login, "$login@example.com", "", "", "", "", "secret9").forEachIndexed { i, text -> (fields.getChildAt(i) as ThemedEditText).setText(text) }
        fill("anna")
        press(R.id.btnSave)
        waitForToast("This login is already taken")
        // Refilling overwrites all seven fields, so the second try uses a free login.
        fill("dora")
        press(R.id.btnSave)
        waitFor { RealmUser.getUser()?.login == "dora" }
    }

    @Test
    fun forgotPasswordByEmailSendsTheMailOrShowsTheServersError() {
        openLogin()
        press(R.id.btnForgotPassword)
        type(R.id.etLogin, "nobody@example.com")
        press(R.id.btnSend)
        // The unknown address gets the server's own error text in a toast.
        waitForToast("Unknown e-mail")
        type(R.id.etLogin, "anna@example.com")
        press(R.id.btnSend)
        waitForToast("Instructions have been sent to your e-mail")
    }

    @Test
    fun passwordRenewalByPhoneReturnsThePhoneAndTheNewPassword() {
        // The renewal screen is hosted by itself, outside the login flow, through an intent that
        // names the fragment class.
        val intent = HostActivity.intent(RuntimeEnvironment.getApplication(), RestorePasswordByPhoneFragment::class.java)
        val host = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
        host.findViewById<ThemedEditText>(R.id.etLogin)!!.setText("+4915100000001")
        host.findViewById<View>(R.id.btnSend)!!.performClick()
        val code = host.findViewById<ThemedEditText>(R.id.etCode)!!
        // The code field is shown only after the first send.
        waitFor { code.visibility == View.VISIBLE }
        code.setText(user("anna").get("sms_code").asString)
        host.findViewById<ThemedEditText>(R.id.etPassword)!!.setText("newpass1")
        host.findViewById<View>(R.id.btnSend)!!.performClick()
        waitFor { host.isFinishing }
        // The new password comes back in the extra_password result extra, and the server's record
        // is changed too.
        assertEquals("newpass1", shadowOf(host).resultIntent.getStringExtra("extra_password"))
        assertEquals("newpass1", user("anna").get("password").asString)
    }

    @Test
    fun anUnconfirmedPhoneIsConfirmedByCodeAndThenSignedIn() {
        openLogin()
        signIn("ben", "secret2")
        // Because ben's phone is unconfirmed, signing in as ben starts the confirmation screen for
        // a result instead of signing in.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        runStarted { host ->
            host.findViewById<ThemedEditText>(R.id.etCode)!!.setText(user("ben").get("sms_code").asString)
            host.findViewById<View>(R.id.btnSend)!!.performClick()
        }
        waitFor { RealmUser.getUser()?.login == "ben" }
        assertTrue(user("ben").get("phone_confirmed").asBoolean)
    }

    @Test
    fun facebookSignsUpAnUnknownUserAndThenSignsItIn() {
        openLogin()
        waitFor { view<View>(R.id.btnFBLogin).visibility == View.VISIBLE }
        // The user id fb-new is unknown to the server, so pressing the button is expected to open
        // sign-up and later store that id as facebook_user_id.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", "1234567890", "fb-new", null, null, null, null, null, null))
        press(R.id.btnFBLogin)
        waitFor { fragments().any { it is LoginSignUpFragment } }
        val fields = view<LinearLayout>(R.id.llFields)
        (fields.getChildAt(0) as ThemedEditText).setText("eve")
        (fields.getChildAt(1) as ThemedEditText).setText("eve@example.com")
        press(R.id.btnSave)
        waitFor { RealmUser.getUser()?.login == "eve" }
        assertEquals("fb-new", user("eve").get("facebook_user_id").asString)
    }

    @Test
    fun requestAccessChecksTheCaptcha() {
        // Registration is turned off and protection on, so the login screen offers an access
        // request guarded by a captcha.
        server.data.getAsJsonObject("status").addProperty("can_register", false)
        server.data.getAsJsonObject("status").addProperty("protection", true)
        openLogin()
        press(R.id.btnRequestRegistration)
        // Exactly one captcha must have been created on the server.
        waitFor { server.list("captchas").size() == 1 }
        waitFor { showsPicture(view(R.id.ivCaptcha)) }
        type(R.id.etEmail, "new@example.com")
        type(R.id.etCaptcha, "wrong")
        press(R.id.btnContinue)
        waitForToast("The text from the picture is wrong")
        // After a wrong answer the button is enabled again, so the user can retry.
        assertTrue(view<View>(R.id.btnContinue).isEnabled)
        // The right answer is read from the captcha record that the server stored.
        type(R.id.etCaptcha, server.list("captchas")[0].asJsonObject.get("answer").asString)
        press(R.id.btnContinue)
        waitForToast("Your request has been sent")
        assertFalse(fragments().any { it is LoginRequestAccessFragment })
    }
}
