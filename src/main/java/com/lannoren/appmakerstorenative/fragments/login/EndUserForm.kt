/*
 * Builds a form whose fields come from the app status's end-user field keys, validates them, and
 * turns the typed values into a SignUpModel for the subclass's save. onViewCreated inflates one
 * ThemedEditText per labelled key, adds its validators and records it in fields under that key.
 * model() and fill() read and write through that same map, so they only see keys that got a view.
 * Subclasses choose the password keys appended at the end and what save does: sign-up posts a new
 * user and then signs in through the parent LoginFragment, while profile editing prefills from the
 * stored user and posts an update.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel
import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.jsonRequest
import com.lannoren.appmakerstorenative.data.network.request.storeUser
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.view.ThemedEditText
import kotlinx.android.synthetic.main.fragment_end_user_form.*

/**
 * One text field per end-user field of the app status (login, e-mail, phone, name...), plus the
 * password where one is asked for; the fields fill a SignUpModel.
 */
abstract class EndUserFormFragment : BaseAppFragment() {
    // Insertion order keeps fill and model in on-screen order; a key that comes twice adds two
    // views but only the later one stays in this map.
    private val fields = LinkedHashMap<String, ThemedEditText>()
    private val validator = METMassValidator()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_end_user_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A "name" key becomes first_name and last_name, so ["email", "name"] yields ["email",
        // "first_name", "last_name"]; entries with a null key are dropped, and a null field list
        // leaves keys null.
        val keys = RealmAppStatus.getInstance().getEndUserFields()?.mapNotNull { it.key }?.flatMap { if (it == "name") listOf("first_name", "last_name") else listOf(it) }
        // Keys without a label are skipped, and with no field list only email is shown; the
        // password keys come last, e.g. ["email", "first_name", "last_name", "password"] on a
        // plain sign-up.
        for (key in (keys ?: listOf("email")).filter { it in LABELS } + passwordKeys()) {
            val field = LayoutInflater.from(context).inflate(R.layout.end_user_field, llFields, false) as ThemedEditText
            field.setHint(LABELS.getValue(key))
            field.floatingLabelText = getString(LABELS.getValue(key))
            if (key == "password") field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Only login, email and password get the empty check; every other field passes
            // validation when left blank.
            if (key in REQUIRED) validator.add(field, METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
            // A password field gets both validators, so it must be non-empty and at least 6
            // characters long.
            if (key == "password") validator.add(field, METMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, 6), 6))
            llFields.addView(field)
            fields[key] = field
        }
        // Validation runs on each press, and model() reads the field texts as they are at that
        // moment.
        btnSave.setOnClickListener { if (validator.validate()) save(model()) }
    }

    // Appended after the end-user fields; an empty list means no password field, so model() then
    // passes null as the password.
    open fun passwordKeys() = listOf("password")

    // Only keys that have a field are written; password has no entry in values, so a password
    // field would be handed null.
    fun fill(user: RealmUser) {
        val values = mapOf("login" to user.login, "email" to user.email, "phone" to user.phone, "contact_email" to user.contactEmail,
                "first_name" to user.firstName, "last_name" to user.lastName, "city" to user.city, "zip" to user.zip, "address" to user.address)
        for ((key, field) in fields) field.setText(values[key])
    }

    // Null when the key got no field, so a field that was not shown gives null while a shown but
    // empty one gives an empty string.
    private fun value(key: String) = fields[key]?.text?.toString()

    // login, email and password go to the constructor and the rest are set afterwards; each is
    // null when its field was not shown.
    private fun model() = SignUpModel(value("login"), value("email"), value("password")).apply {
        phone = value("phone")
        contactEmail = value("contact_email")
        firstName = value("first_name")
        lastName = value("last_name")
        city = value("city")
        zip = value("zip")
        address = value("address")
    }

    abstract fun save(model: SignUpModel)

    companion object {
        private val LABELS = mapOf("login" to R.string.login, "email" to R.string.email, "phone" to R.string.phone,
                "contact_email" to R.string.contact_email, "first_name" to R.string.first_name, "last_name" to R.string.last_name,
                "city" to R.string.city, "zip" to R.string.zip, "address" to R.string.address, "password" to R.string.password)
        // The keys that get the empty-check validator in onViewCreated.
        private val REQUIRED = setOf("login", "email", "password")
    }
}

/**
 * Sign-up for a new customer; then signs in with what was given, through LoginFragment.
 */
class LoginSignUpFragment : EndUserFormFragment() {
    /**
     * Parsed again from the arguments on each access; null when no social JSON was passed in.
     */
    private val socialModel get() = arguments?.getString(ARG_SOCIAL)?.let { com.lannoren.appmakerstorenative.data.network.SpiceManager.GSON.fromJson(it, SocialModel::class.java) }

    /**
     * A sign-up through a social account asks for no password, so model.password is null in that
     * case.
     */
    override fun passwordKeys() = if (socialModel == null) listOf("password") else emptyList()

    override fun save(model: SignUpModel) {
        // Read once so the request body and the success callback use the same social model.
        val social = socialModel
        model.social = social
        startProgress()
        getSpiceManager().execute(jsonRequest { service.endUserSignUp(model) }, object : BaseErrorRequestListener<RealmUser>(activity) {
            // Progress stops when the request finishes, whether it succeeded or failed.
            override fun onRequestFinished(success: Boolean) = stopProgress(false)

            override fun onRequestSuccess(result: RealmUser?) {
                super.onRequestSuccess(result)
                // Signs in with the social model when there is one, otherwise with the login,
                // falling back to the e-mail when login is null; for example, with login null, the
                // typed e-mail and password are used.
                val login = if (social != null) LoginModel(social) else LoginModel(model.login ?: model.email, model.password)
                (parentFragment as? LoginFragment)?.loginStart(login, true)
            }
        })
    }

    companion object {
        private const val ARG_SOCIAL = "social"

        /**
         * The after-login fragment name and bundle go under LoginFragment's keys, and the social
         * model goes in as JSON, or as a null string when absent.
         */
        fun newInstance(fragmentNameAfterLogin: String?, fragmentBundleAfterLogin: Bundle?, socialModel: SocialModel?) = LoginSignUpFragment().apply {
            arguments = Bundle().apply {
                putString(LoginFragment.FRAGMENT, fragmentNameAfterLogin)
                putBundle(LoginFragment.BUNDLE, fragmentBundleAfterLogin)
                putString(ARG_SOCIAL, socialModel?.let { com.lannoren.appmakerstorenative.data.network.SpiceManager.GSON.toJson(it) })
            }
        }
    }
}

/**
 * Edits the signed-in user's profile; the answered user replaces the stored one.
 */
class LoginEditProfile : EndUserFormFragment() {
    /**
     * The profile form shows no password field.
     */
    override fun passwordKeys() = emptyList<String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefills only when a user is stored; otherwise the fields stay empty.
        RealmUser.getUser()?.let { fill(it) }
    }

    override fun save(model: SignUpModel) {
        // storeUser wraps the update inside the request, so the answered user is stored before
        // onRequestSuccess pops this screen.
        getSpiceManager().execute(jsonRequest { storeUser(service.endUserUpdate(model)) }, object : BaseErrorRequestListener<RealmUser>(activity) {
            override fun onRequestSuccess(result: RealmUser?) {
                fragmentManager?.popBackStack()
            }
        })
    }

    companion object {
        fun newInstance(): Fragment = LoginEditProfile()
    }
}
