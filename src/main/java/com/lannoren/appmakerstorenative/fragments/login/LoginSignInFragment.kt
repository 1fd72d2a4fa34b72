/*
 * Shows the sign-in form inside a parent LoginFragment and hands the parent a login (email-style
 * text or a phone number) and a password through loginStart. onViewCreated wires the clicks and
 * runs the setup steps, which read RealmAppStatus and EndUserField records to decide which buttons
 * and which login mode appear. For phone login, a code is kept in mCurrentPhoneCode. It is first
 * filled from the device country once an async Country query delivers, then replaced by
 * PhoneCodeChooserFragment's result, which detaches that query's listener so the user's choice
 * stays. login puts the code in front of the typed number before sending.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.realm.EndUserField
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.utils.CustomAppVerifier
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.view.ThemedButton
import com.lannoren.appmakerstorenative.view.ThemedCheckBox
import com.lannoren.appmakerstorenative.view.ThemedEditText
import io.realm.Case
import io.realm.RealmChangeListener
import io.realm.RealmResults

class LoginSignInFragment : BaseAppFragment(), View.OnClickListener {

    /**
     * Built in initFormValidator and null until then; login's "== true" check turns a null
     * validator into no login at all.
     */
    private var mFormValidator: METMassValidator? = null
    /**
     * Decides whether the phone-code label and phone input type are shown; set from EndUserField
     * records in checkAvailableLoginTypes and flipped by toggleLoginType.
     */
    private var mIsPhoneLogin: Boolean = false
    private var mCountriesResults: RealmResults<Country>? = null
    /**
     * Null until a code is found or chosen; while null, login sends only the typed text even in
     * phone mode.
     */
    private var mCurrentPhoneCode: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_login_sign_in, container, false)


    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        view!!.findViewById<ThemedButton>(R.id.btnForgotPassword).setOnClickListener(this)
        view!!.findViewById<ThemedButton>(R.id.btnLogin).setOnClickListener(this)
        view!!.findViewById<ThemedButton>(R.id.btnLoginType).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvPhoneCode).setOnClickListener(this)

        // checkAvailableLoginTypes ends in initLoginType, which clears etLogin and sets its input
        // type, so the field starts empty in the mode the EndUserField records select.
        initRequestRegistrationOption()
        initFormValidator()
        initCountries()
        checkAvailableLoginTypes()
        initRememberMeOption()

        view!!.findViewById<ThemedEditText>(R.id.etPassword).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                // The Done key on the password field submits like the login button; any other
                // action returns false so default handling goes on.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    login()
                    return true
                }
                return false
            }
        })
    }

    /**
     * The remember-me box is hidden by default and made visible only when
     * CustomAppVerifier.isWeGou is false; its checked state is passed to loginStart.
     */
    private fun initRememberMeOption() {
        if (!CustomAppVerifier.isWeGou) {
            view!!.findViewById<ThemedCheckBox>(R.id.chbRememberMe).visibility = View.VISIBLE
        }
    }

    private fun initRequestRegistrationOption() {
        val realmAppStatus = RealmAppStatus.getInstance()
        // The request button appears only for canRegister false with isProtection true; any other
        // pair keeps the layout's visibility and attaches no listener.
        if (!realmAppStatus.canRegister && realmAppStatus.isProtection) {
            view!!.findViewById<ThemedButton>(R.id.btnRequestRegistration).visibility = View.VISIBLE
            view!!.findViewById<ThemedButton>(R.id.btnRequestRegistration).setOnClickListener(this)
        }
    }

    private fun initFormValidator() {
        mFormValidator = METMassValidator().apply {
            // One validator instance checks both fields, so validate in login fails if either
            // etLogin or etPassword is empty.
            val emptyValidator = METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))
            add(view!!.findViewById<ThemedEditText>(R.id.etLogin), emptyValidator)
            add(view!!.findViewById<ThemedEditText>(R.id.etPassword), emptyValidator)
        }
    }

    private fun checkAvailableLoginTypes() {
        // Each mode counts as available when at least one EndUserField has that key.
        val isEmailLogin = getRealm().where(EndUserField::class.java).equalTo("key", "email").count() > 0
        mIsPhoneLogin = getRealm().where(EndUserField::class.java).equalTo("key", "phone").count() > 0

        // The toggle shows only when both keys exist; with only phone, mIsPhoneLogin stays true
        // and phone mode is fixed, and with only email or neither it stays false and email-style
        // text input is used.
        if (!isEmailLogin || !mIsPhoneLogin) {
            view!!.findViewById<ThemedButton>(R.id.btnLoginType).visibility = View.GONE
        }

        initLoginType()
    }

    private fun initCurrentPhoneCode() {
        // iso2 is matched ignoring case; with an empty ISO or no matching Country nothing changes,
        // and a country whose phoneCode is empty stores that empty code but leaves the label text
        // as it was.
        val countryIso = PhoneCodeChooserFragment.getDeviceCountryIso(activity!!)
        if (!TextUtils.isEmpty(countryIso)) {
            val country = getRealm().where(Country::class.java).equalTo("iso2", countryIso, Case.INSENSITIVE).findFirst()
            if (country != null) {
                mCurrentPhoneCode = country.phoneCode
                if (!TextUtils.isEmpty(mCurrentPhoneCode)) {
                    view!!.findViewById<TextView>(R.id.tvPhoneCode).text = mCurrentPhoneCode
                }
            }
        }
    }

    private fun initCountries() {
        // The query runs asynchronously, so the device's phone code can only be looked up once the
        // listener fires; onChange may fire again on later changes, and each call resets the code
        // from the device country until the user picks a code.
        mCountriesResults = getRealm().where(Country::class.java).findAllAsync().apply {
            addChangeListener(object : RealmChangeListener<RealmResults<Country>> {
                override fun onChange(results: RealmResults<Country>) {
                    initCurrentPhoneCode()
                }
            })
        }
    }

    private fun showForgotPasswordDialog() {
        (parentFragment as? LoginFragment)?.showForgotPasswordDialog()
    }

    private fun login() {
        if (mFormValidator?.validate() == true) {
            KeyboardUtil.hide(view)
            // In phone mode a stored code "44" and typed "123" give the login "44123"; in email
            // mode no code is added even if one is stored.
            val phone = if (mIsPhoneLogin && mCurrentPhoneCode != null) mCurrentPhoneCode!! else ""
            // The remember-me state is read even when the box stayed hidden, so loginStart then
            // gets the box's default checked state.
            val params = LoginModel(
                    phone + view!!.findViewById<ThemedEditText>(R.id.etLogin).text.toString(),
                    view!!.findViewById<ThemedEditText>(R.id.etPassword).text.toString())
            (parentFragment as? LoginFragment)?.loginStart(params, view!!.findViewById<ThemedCheckBox>(R.id.chbRememberMe).isChecked)
        }
    }

    /**
     * btnRequestRegistration only reaches here when initRequestRegistrationOption attached this
     * listener; other ids are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLogin -> login()
            R.id.btnForgotPassword -> showForgotPasswordDialog()
            R.id.tvPhoneCode -> PhoneCodeChooserFragment.startInActivityForResult(this)
            R.id.btnLoginType -> toggleLoginType()
            R.id.btnRequestRegistration -> requestAccessToApp()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or a cancel leaves the current code unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == PhoneCodeChooserFragment.REQUEST_CODE) {
            // Without this, a later change to the Country results would run initCurrentPhoneCode
            // again and overwrite the code the user picked with the device country's.
            mCountriesResults?.removeAllChangeListeners()
            mCurrentPhoneCode = data?.getStringExtra(PhoneCodeChooserFragment.ARG_PHONE_CODE)
            if (!TextUtils.isEmpty(mCurrentPhoneCode)) {
                view!!.findViewById<TextView>(R.id.tvPhoneCode).text = mCurrentPhoneCode
            } else {
                // A missing or empty extra shows the generic code label, and since the stored code
                // is then null or empty, login adds no prefix.
                view!!.findViewById<TextView>(R.id.tvPhoneCode).setText(R.string.code)
            }
        }
    }

    private fun toggleLoginType() {
        // Mode can flip only when the toggle is visible, which checkAvailableLoginTypes allows
        // only when both email and phone fields exist.
        mIsPhoneLogin = !mIsPhoneLogin
        initLoginType()
    }

    private fun initLoginType() {
        view!!.findViewById<TextView>(R.id.tvPhoneCode).visibility = if (mIsPhoneLogin) View.VISIBLE else View.GONE
        // Clearing on every mode change keeps a number typed in phone mode from being sent as an
        // email-style login, or the reverse.
        view!!.findViewById<ThemedEditText>(R.id.etLogin).setText(null)
        view!!.findViewById<ThemedEditText>(R.id.etLogin).inputType = if (mIsPhoneLogin) InputType.TYPE_CLASS_PHONE else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        view!!.findViewById<ThemedEditText>(R.id.etLogin).setHint(if (mIsPhoneLogin) R.string.phone else R.string.login)
        view!!.findViewById<ThemedButton>(R.id.btnLoginType).setText(if (mIsPhoneLogin) R.string.login_with_emal_name else R.string.login_with_phone_number)
    }

    private fun requestAccessToApp() {
        // The dialog is shown on this fragment's manager, tagged with the dialog class's simple
        // name.
        LoginRequestAccessFragment().show(fragmentManager!!, LoginRequestAccessFragment::class.java.simpleName)
    }

    companion object {

        private val FRAGMENT = "fragment"
        private val BUNDLE = "bundle"

        /**
         * Either value may be null; both are put as given into the arguments bundle under the
         * FRAGMENT and BUNDLE keys.
         */
        fun newInstance(fragmentNameAfterLogin: String?, fragmentBundleAfterLogin: Bundle?): LoginSignInFragment {
            return LoginSignInFragment().apply {
                arguments = Bundle().apply {
                    putBundle(BUNDLE, fragmentBundleAfterLogin)
                    putString(FRAGMENT, fragmentNameAfterLogin)
                }
            }
        }

    }

    override fun onDestroyView() {
        // The async results keep their listener until it is removed here, so onChange cannot reach
        // a destroyed view, and a recreated view adds the only listener.
        mCountriesResults?.removeAllChangeListeners()
        super.onDestroyView()
    }
}
