/*
 * Entry screen: on create it fires one background request that stores the app status and content
 * in Realm, then turns the content's gadgets into buttons ordered by position. Tapping a gadget of
 * a known type refetches that gadget into Realm and then opens its fragment. The account button
 * opens sign-in or the profile, depending on whether Realm holds a user. Every screen replaces
 * R.id.container and joins the back stack, and LoginListener refreshes the account label after
 * sign-in.
 */
package com.lannoren.appmakerstorenative

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.network.SpiceManager
import com.lannoren.appmakerstorenative.data.network.request.store
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment
import com.lannoren.appmakerstorenative.fragments.login.LoginShowProfile
import com.lannoren.appmakerstorenative.data.network.request.jsonRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.booking.BookingMainFragment
import com.lannoren.appmakerstorenative.gadgets.dogpal.DogpalMainFragment
import com.lannoren.appmakerstorenative.gadgets.form_editor.FormEditorMainFragment
import com.lannoren.appmakerstorenative.gadgets.notificator.NotificatorMainFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The start: loads the app's status and content, lists its gadgets and the account entry, and
 * opens the chosen one in R.id.container.
 */
class MainActivity : AppCompatActivity(), LoginFragment.LoginListener {
    private val spiceManager = SpiceManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        btnAccount.setOnClickListener { openAccount() }
        updateAccountEntry()
        spiceManager.execute(object : BaseRetrofitRequest<RealmAppContent>() {
            override fun loadDataFromNetwork(): RealmAppContent? {
                // The status is stored only for its effect on Realm; the content is both stored
                // and returned to the listener.
                store(service.getAppStatusRequest())
                return store(service.getAppContent(null, null))
            }
        }, object : BaseErrorRequestListener<RealmAppContent>(this) {
            override fun onRequestSuccess(result: RealmAppContent?) {
                // The super call keeps the onRequestFinished(true) hook firing.
                super.onRequestSuccess(result)
                // Null content or null gadgets give an empty list, which just clears the buttons;
                // otherwise gadgets at positions 3, 1, 2 become buttons in the order 1, 2, 3.
                showGadgets(result?.gadgets?.sortedBy { it.position } ?: emptyList())
            }
        })
    }

    private fun showGadgets(gadgets: List<RealmGadget>) {
        // Cleared first, so a second call replaces the buttons instead of appending to them.
        llGadgets.removeAllViews()
        for (gadget in gadgets) {
            val button = Button(this)
            button.text = gadget.title
            button.setOnClickListener { openGadget(gadget) }
            llGadgets.addView(button)
        }
    }

    private fun openGadget(gadget: RealmGadget) {
        // Unknown or null types return here, so the tap opens nothing and sends no request.
        val fragment: Fragment = when (gadget.type) {
            "booking" -> BookingMainFragment()
            "dog_pal" -> DogpalMainFragment()
            "notificator" -> NotificatorMainFragment()
            "form_editor" -> FormEditorMainFragment()
            else -> return
        }
        fragment.arguments = BaseRealmGadgetFragment.arguments(gadget.id)
        // The gadget as the server gives it now (with the signed-in user's bookings) goes to Realm first.
        val gadgetId = gadget.id
        spiceManager.execute(jsonRequest { store(service.getGadget(gadgetId, null)) }, object : BaseErrorRequestListener<RealmGadget>(this) {
            // Opens the fragment once the fetch ends, whether it succeeded or failed; on failure
            // the error toast shows first.
            override fun onRequestFinished(success: Boolean) = open(fragment)
        })
    }

    private fun openAccount() {
        // Without a stored user, the login screen is shown and given the profile screen's class
        // name; otherwise the profile opens directly.
        open(if (RealmUser.getUser() == null) LoginFragment.newInstance(LoginShowProfile::class.java.name, null) else LoginShowProfile.newInstance())
    }

    private fun open(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
    }

    private fun updateAccountEntry() {
        btnAccount.setText(if (RealmUser.getUser() == null) R.string.sign_in else R.string.profile)
    }

    override fun onLoginSuccess() {
        updateAccountEntry()
    }

    override fun onDestroy() {
        spiceManager.shouldStop()
        super.onDestroy()
    }
}
