/*
 * Three screens share the fragment_restore_password layout and show or hide its etLogin, etCode,
 * etPassword and btnResend views. The e-mail dialog posts the address to restorePassword and
 * closes on success. The phone screen first posts the phone to that same endpoint, then reveals
 * the code and password fields and sends all three to resetPassword. The confirm screen sends the
 * SMS code, reloads and stores the signed-in user, and can ask for a new code. The phone screens
 * report back through the hosting activity's result, and requireFilled adds the empty check they
 * all use.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.HostActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.jsonRequest
import com.lannoren.appmakerstorenative.data.network.request.storeUser
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ThemedEditText
import kotlinx.android.synthetic.main.fragment_restore_password.*

/**
 * Sends the password-reset mail to the typed e-mail.
 */
class RestorePasswordByEmailFragment : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_restore_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setTitle(R.string.forgot_password)
        etLogin.setHint(R.string.email)
        btnSend.setOnClickListener {
            // This uses the empty and e-mail validators added at the end of this method; they are
            // in place before any click can happen.
            if (etLogin.validate()) {
                val body = JsonObject().apply { addProperty("email", etLogin.text.toString()) }
                getSpiceManager().execute(jsonRequest { service.restorePassword(body) }, object : BaseErrorRequestListener<Void>(activity) {
                    override fun onRequestSuccess(result: Void?) {
                        Toaster.showLong(activity, R.string.password_restore_sent)
                        dismiss()
                    }
                })
            }
        }
        requireFilled(etLogin)
        etLogin.addValidator(METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)))
    }

    companion object {
        fun newInstance() = RestorePasswordByEmailFragment()
    }
}

/**
 * Each field must not be left empty.
 */
fun Fragment.requireFilled(vararg fields: ThemedEditText) = fields.forEach { it.addValidator(METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))) }

/**
 * Renews the password by phone: the phone gets a code by SMS, then the code and a new password
 * reset it; the result gives them back as "extra_phone" and "extra_password" for signing in.
 */
class RestorePasswordByPhoneFragment : BaseAppFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_restore_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etLogin.setHint(R.string.phone)
        etCode.setHint(R.string.sms_code)
        etPassword.setHint(R.string.new_password)
        // The code and password fields get their validators now even though they are hidden;
        // requestCode validates only the phone and resetPassword only the other two.
        requireFilled(etLogin, etCode, etPassword)
        // The code field's visibility marks the step: hidden means no code has been requested yet,
        // visible means the reset can be sent.
        btnSend.setOnClickListener { if (etCode.visibility == View.VISIBLE) resetPassword() else requestCode() }
    }

    private fun requestCode() {
        if (!etLogin.validate()) return
        val body = JsonObject().apply { addProperty("phone", etLogin.text.toString()) }
        getSpiceManager().execute(jsonRequest { service.restorePassword(body) }, object : BaseErrorRequestListener<Void>(activity) {
            override fun onRequestSuccess(result: Void?) {
                // Locking the phone field keeps the number that received the code the same one
                // sent with the reset.
                etLogin.isEnabled = false
                etCode.visibility = View.VISIBLE
                etPassword.visibility = View.VISIBLE
            }
        })
    }

    private fun resetPassword() {
        // The non-short-circuit and runs both validations, so each field shows its own error at
        // once.
        if (!(etCode.validate() and etPassword.validate())) return
        // Kept in locals so the callback returns exactly the values that were sent.
        val phone = etLogin.text.toString()
        val password = etPassword.text.toString()
        val body = JsonObject().apply {
            addProperty("phone", phone)
            addProperty("code", etCode.text.toString())
            addProperty("password", password)
        }
        getSpiceManager().execute(jsonRequest { service.resetPassword(body) }, object : BaseErrorRequestListener<Void>(activity) {
            override fun onRequestSuccess(result: Void?) {
                // The caller can sign in straight away with these two extras.
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("extra_phone", phone).putExtra("extra_password", password))
                requireActivity().finish()
            }
        })
    }

    companion object {
        /**
         * The caller supplies the request code here, while the other two result screens fix their
         * own.
         */
        fun startInActivityForResult(fragment: Fragment, requestCode: Int) =
                HostActivity.startForResult(fragment, RestorePasswordByPhoneFragment::class.java, requestCode)
    }
}

/**
 * Confirms the phone of the user that signed in with the code sent by SMS, then keeps that user as
 * the signed-in one; a new code can be asked for.
 */
class PhoneConfirmFragment : BaseAppFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_restore_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the code field is shown; the request body carries just the code.
        etLogin.visibility = View.GONE
        etCode.visibility = View.VISIBLE
        etCode.setHint(R.string.sms_code)
        requireFilled(etCode)
        btnResend.visibility = View.VISIBLE
        btnSend.setOnClickListener {
            if (etCode.validate()) {
                val body = JsonObject().apply { addProperty("code", etCode.text.toString()) }
                // The signed-in user is fetched and stored only after confirmUserSms returns,
                // within the same request.
                getSpiceManager().execute(jsonRequest {
                    service.confirmUserSms(body)
                    storeUser(service.getLoginUserItem())
                }, object : BaseErrorRequestListener<RealmUser>(activity) {
                    override fun onRequestSuccess(result: RealmUser?) {
                        requireActivity().setResult(Activity.RESULT_OK)
                        requireActivity().finish()
                    }
                })
            }
        }
        btnResend.setOnClickListener {
            // The resend sends an empty JSON object and only shows a toast on success; the typed
            // code is left as it is.
            getSpiceManager().execute(jsonRequest { service.requestNewSmsCode(JsonObject()) }, object : BaseErrorRequestListener<Void>(activity) {
                override fun onRequestSuccess(result: Void?) = Toaster.showShort(activity, R.string.sms_code_sent)
            })
        }
    }

    companion object {
        const val REQUEST_CODE = 52

        fun startInActivityForResult(fragment: Fragment) = HostActivity.startForResult(fragment, PhoneConfirmFragment::class.java, REQUEST_CODE)
    }
}
