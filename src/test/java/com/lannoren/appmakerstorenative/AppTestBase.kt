/*
 * Base for Robolectric tests that drive the real MainActivity through its views. With the paused
 * looper, nothing on the main thread runs until idle() is called. So each helper that acts on the
 * UI idles afterwards, and waitFor alternates idling with short sleeps so background requests can
 * finish. Each test resets the shared server and empties Realm first, then usually calls startMain
 * or a sign-in helper. closeMain tears the activity down if one was started.
 */
package com.lannoren.appmakerstorenative

import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import apistub.ApiServer
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.lannoren.appmakerstorenative.fragments.login.LoginShowProfile
import io.realm.Realm
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/**
 * Starts the server stand-in on 127.0.0.1 and MainActivity against it; waits for answers by idling
 * the main looper.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTestBase {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun resetState() {
        server.reset()
        // Empties Realm so no test sees objects saved by an earlier one.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    @After
    fun closeMain() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    fun startMain(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Returns once a shown view reads "Grooming", the gadget title that BookingTest opens.
        waitFor { texts(activity.window.decorView).contains("Grooming") }
        return activity
    }

    fun openLogin(emailMode: Boolean = true) {
        startMain()
        click("Sign in")
        // The phone code reading "+1" marks the login screen as ready. Email mode is reached by
        // pressing the login-type button.
        waitFor { view<TextView>(R.id.tvPhoneCode).text == "+1" }
        if (emailMode) press(R.id.btnLoginType)
    }

    fun signIn(login: String, password: String) {
        type(R.id.etLogin, login)
        type(R.id.etPassword, password)
        press(R.id.btnLogin)
    }

    fun signInAs(login: String, password: String) {
        openLogin()
        signIn(login, password)
        // Sign-in counts as done once a LoginShowProfile fragment has a view.
        waitFor { fragments().any { it is LoginShowProfile && it.view != null } }
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out on ${texts(activity.window.decorView)}, toast: ${toast()}" }
            // The sleep gives background threads time to deliver answers before the looper is
            // idled again.
            Thread.sleep(20)
        }
    }

    /** Whether Glide has put a loaded bitmap into the view (a cross-fade ends on it; a square one comes wrapped). */
    fun showsPicture(image: ImageView): Boolean {
        val drawable = image.drawable
        return (if (drawable is TransitionDrawable) drawable.getDrawable(drawable.numberOfLayers - 1) else drawable)?.current is GlideBitmapDrawable
    }

    fun fragments(manager: FragmentManager = activity.supportFragmentManager): List<Fragment> =
            manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The view with the id, in a dialog when one shows it. */
    fun <T : View> view(id: Int): T =
            (listOf(activity.window.decorView) + fragments().mapNotNull { it.view }).mapNotNull { it.findViewById<T>(id) }.last()

    /**
     * Sets the text directly, with no key events and no idling.
     */
    fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun press(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitForToast(text: String) = waitFor { toast() == text }

    /** The shown views of the tree, depth first. */
    private fun shown(view: View): List<View> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> listOf(view)
    }

    fun texts(view: View): List<String> = shown(view).filterIsInstance<TextView>().map { it.text.toString() }

    fun click(text: String) {
        // Takes the first shown TextView whose text matches exactly; if none matches, it throws
        // NoSuchElementException.
        shown(activity.window.decorView).first { it is TextView && it.text.toString() == text }.performClick()
        idle()
    }

    companion object {
        /** One server for all tests; each test starts from its seeded state. */
        val server: ApiServer by lazy { ApiServer(0).also { System.setProperty("lannoren.api.url", it.url()) } }
    }
}
