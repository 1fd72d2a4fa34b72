/*
 * Shows the Realm Country rows, sorted by name, as "name code" lines in a plain ListView. A tap
 * finishes the hosting activity with RESULT_OK and the chosen country's phone code under
 * ARG_PHONE_CODE. Callers open the screen through startInActivityForResult and match the result by
 * REQUEST_CODE, while getDeviceCountryIso separately picks a two-letter country from the device.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.HostActivity
import com.lannoren.appmakerstorenative.data.realm.Country
import java.util.Locale

/**
 * Lists the countries from Realm; choosing one returns its dial code as "arg_phone_code".
 */
class PhoneCodeChooserFragment : BaseAppFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = ListView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click handler indexes these results by the adapter position, which works because the
        // adapter's strings are mapped from them in the same order.
        val countries = getRealm().where(Country::class.java).sort("name").findAll()
        val listView = view as ListView
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, countries.map { "${it.name} ${it.phoneCode}" })
        listView.setOnItemClickListener { _, _, position, _ ->
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(ARG_PHONE_CODE, countries[position].phoneCode))
            requireActivity().finish()
        }
    }

    companion object {
        /**
         * Callers compare this with the request code they get in onActivityResult.
         */
        const val REQUEST_CODE = 12
        const val ARG_PHONE_CODE = "arg_phone_code"

        /**
         * The device's country (ISO 3166 alpha-2): its network's, else its SIM's, else the locale's.
         */
        fun getDeviceCountryIso(activity: Activity): String {
            // Takes the first non-empty value among network, SIM and locale country; a missing
            // telephony service leaves the first two null, so the locale decides. For example, an
            // empty network value and "de" from the SIM give "de", and all empty gives an empty
            // string.
            val telephony = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            return listOf(telephony?.networkCountryIso, telephony?.simCountryIso, Locale.getDefault().country).firstOrNull { !it.isNullOrEmpty() } ?: ""
        }

        /**
         * Opens this fragment in HostActivity under REQUEST_CODE, so the calling fragment's
         * onActivityResult receives the chosen code.
         */
        fun startInActivityForResult(fragment: Fragment) = HostActivity.startForResult(fragment, PhoneCodeChooserFragment::class.java, REQUEST_CODE)
    }
}
