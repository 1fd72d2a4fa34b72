/*
 * Shows the signed-in user's profile, read from the stored RealmUser. Which standard rows appear
 * is decided by the field keys in RealmAppStatus: each known key fills its row, and only when the
 * user has a value for it. User-defined custom fields are added to llCustomFields as inflated
 * rows. The row code only ever sets rows VISIBLE, so any row not reached keeps the visibility the
 * layout gave it. The two buttons open profile editing in place, with Back returning here, or
 * password change as a dialog.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.RealmUserDeserializer
import com.lannoren.appmakerstorenative.data.realm.EndUserField
import com.lannoren.appmakerstorenative.data.realm.Photo
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.utils.Glider
import io.realm.RealmList
import kotlinx.android.synthetic.main.fragment_login_show_profile.*
import java.util.Date

class LoginShowProfile : BaseAppFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_show_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btnEditProfile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val editProfile = LoginEditProfile.newInstance()
                // Adding the transaction to the back stack under LOGIN lets Back return to this
                // profile screen.
                fragmentManager!!.beginTransaction().replace(R.id.container, editProfile).addToBackStack(LOGIN).commit()
            }
        })
        view.findViewById<View>(R.id.btnChangePassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val changePassword = LoginChangePassword.newInstance()
                changePassword.show(fragmentManager, LOGIN)
            }
        })

        setViews()
        initCustomFields()
    }

    private fun initCustomFields() {
        val user: RealmUser? = RealmUser.getUser()
        // With no user or no custom fields, the whole section is hidden.
        if (user != null && !user.customFields.isEmpty()) {
            llCustomFields.visibility = View.VISIBLE
            // Clears rows left by an earlier call so that fields aren't listed twice.
            llCustomFields.removeAllViews()
            for (field in user.customFields) {
                // The row is inflated unattached, so it only appears if the addView below runs.
                val container = activity!!.layoutInflater.inflate(R.layout.fragment_login_show_profile_custom_field, llCustomFields, false)
                val title = field.title
                if (title != null) {
                    container.findViewById<TextView>(R.id.text_view_custom_field_title).text = "$title:"
                }
                val value = field.value
                if (value != null) {
                    container.findViewById<TextView>(R.id.text_view_custom_field).text = value
                }
                // Null and empty values both skip the row. For example, title "Company" with an
                // empty value has its title set but is never added.
                if (!TextUtils.isEmpty(value)) {
                    llCustomFields.addView(container)
                }
            }
        } else {
            llCustomFields.visibility = View.GONE
        }
    }

    private fun setViews() {
        val user: RealmUser? = RealmUser.getUser()
        val status: RealmAppStatus = RealmAppStatus.getInstance()
        val fields: RealmList<EndUserField>? = status.getEndUserFields()
        // Without a user or a field list, no standard row is made visible.
        if (user == null || fields == null) {
            return
        }
        // Only keys that the app status lists are shown. Keys that match no case fall to the empty
        // else branch.
        for (field in fields) {
            setNotEmptyView(user, field.key)
        }
    }

    private fun setNotEmptyView(user: RealmUser, fieldKey: String?) {
        if (fieldKey == null) {
            return
        }
        when (fieldKey) {
            "login" -> setNotEmptyText(llLogin, tvLogin, user.login)
            "contact_email" -> setNotEmptyText(llContactEmail, tvContactEmail, user.contactEmail)
            "email" -> setNotEmptyText(llEmail, tvEmail, user.email)
            "phone" -> setNotEmptyText(llPhone, tvPhone, user.phone)
            "referral_link" -> setNotEmptyText(llRefLink, tvRefLink, user.refLink)
            "country_id" -> setNotEmptyText(llCountry, tvCountry, user.countryName)
            "city" -> setNotEmptyText(llCity, tvCity, user.city)
            "zip" -> setNotEmptyText(llZipCode, tvZipCode, user.zip)
            "address" -> setNotEmptyText(llAddress, tvAddress, user.address)
            "name" -> {
                // The "name" key controls two rows, and each one is shown only if its own part is
                // non-empty.
                setNotEmptyText(llFirstName, tvFirstName, user.firstName)
                setNotEmptyText(llLastName, tvLastName, user.lastName)
            }
            "birthdate" -> {
                val birth: Long = user.getBirth()
                // A value of 0 means no birthdate. Any other value is read as epoch milliseconds
                // and formatted with the deserializer's DATE_FORMAT.
                if (birth != 0L) {
                    llBirthdate.visibility = View.VISIBLE
                    tvBirthdate.text = RealmUserDeserializer.DATE_FORMAT.format(Date(birth))
                }
            }
            "gender" -> {
                // A null value means no gender is set. True maps to the female label and false to
                // male.
                val isFemale: Boolean? = user.isFemale()
                if (isFemale != null) {
                    tvGender.setText(if (isFemale) R.string.female else R.string.male)
                    llGender.visibility = View.VISIBLE
                }
            }
            "avatar" -> {
                val avatar: Photo? = user.getAvatar()
                if (avatar != null) {
                    llShowProfileAvatar.visibility = View.VISIBLE
                    // The row is shown before the image request returns, and the original-size
                    // photo is loaded into it.
                    Glider.show(activity, avatar.getOriginal(), ivShowProfileAvatar)
                }
            }
            else -> {
            }
        }
    }

    // Shows the row only when there is text to put in it
    private fun setNotEmptyText(container: View?, textView: TextView?, text: String?) {
        // The row is never set to GONE here, so an empty value leaves its current visibility
        // unchanged.
        if (!TextUtils.isEmpty(text)) {
            container?.visibility = View.VISIBLE
            textView?.text = text
        }
    }

    companion object {
        /**
         * Used both as the back-stack name for the edit screen and as the dialog tag for password
         * change.
         */
        val LOGIN: String = "login"
        fun newInstance(): LoginShowProfile {
            return LoginShowProfile()
        }
    }
}
