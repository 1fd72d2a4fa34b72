/*
 * Shows a dialog for changing a password. onViewCreated sets up the field validation and wires the
 * two buttons. Pressing change runs three steps in order: the validator, an exact match between
 * the new and confirmation passwords, and then a network request carrying the current and new
 * passwords. The request goes through getSpiceManager. Its listener shows a toast and closes the
 * dialog on success, maps a 403 status to an invalid-password message, and passes every other
 * failure to the base listener.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ThemedButton
import com.lannoren.appmakerstorenative.view.ThemedEditText
import com.google.gson.JsonObject

class LoginChangePassword : BaseDialogFragment(), View.OnClickListener {
    /**
     * Stays null until onViewCreated has run, and onChangePressed does nothing while it is null.
     */
    private var mValidator: METMassValidator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog.setTitle(getString(R.string.change_password))
        return inflater.inflate(R.layout.fragment_login_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val validator = METMassValidator()
        val emptyValidator = METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))
        // Requires at least six characters, so a five-character entry such as "abc12" fails with
        // the formatted minimum-length message.
        val lengthValidator = METMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, 6), 6)
        // The current password is only checked for emptiness
        validator.add(requireView().findViewById<ThemedEditText>(R.id.etCurrentPassword), emptyValidator)
        // The new and confirmation fields each get both rules, so either one can fail for being
        // empty or too short.
        validator.add(requireView().findViewById<ThemedEditText>(R.id.etNewPassword), emptyValidator)
        validator.add(requireView().findViewById<ThemedEditText>(R.id.etNewPassword), lengthValidator)
        validator.add(requireView().findViewById<ThemedEditText>(R.id.etConfirmNewPassword), emptyValidator)
        validator.add(requireView().findViewById<ThemedEditText>(R.id.etConfirmNewPassword), lengthValidator)
        // Assigned only after all five field rules are registered, so a non-null validator is
        // always complete.
        mValidator = validator

        requireView().findViewById<ThemedButton>(R.id.btnCancel).setOnClickListener(this)
        requireView().findViewById<ThemedButton>(R.id.btnChangePassword).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnChangePassword -> onChangePressed()
            R.id.btnCancel -> dismiss()
        }
    }

    private fun onChangePressed() {
        // The match check only runs once every field has passed its emptiness and length rules.
        if (mValidator != null && mValidator!!.validate()) {
            val password = requireView().findViewById<ThemedEditText>(R.id.etNewPassword).text.toString()
            val confirm = requireView().findViewById<ThemedEditText>(R.id.etConfirmNewPassword).text.toString()

            // The comparison is exact and case-sensitive, so "secret1" and "Secret1" count as a
            // mismatch.
            if (password == confirm) {
                changePassword()
            } else {
                // The mismatch error is set on both fields, and no request is sent.
                requireView().findViewById<ThemedEditText>(R.id.etNewPassword).error = getString(R.string.passwords_do_not_match)
                requireView().findViewById<ThemedEditText>(R.id.etConfirmNewPassword).error = getString(R.string.passwords_do_not_match)
            }
        }
    }

    /**
     * Reads both passwords when the method is called, and the request object captures these
     * values.
     */
    private fun changePassword() {
        val currentPassword = requireView().findViewById<ThemedEditText>(R.id.etCurrentPassword).text.toString()
        val newPassword = requireView().findViewById<ThemedEditText>(R.id.etNewPassword).text.toString()
        getSpiceManager().execute(object : BaseRetrofitRequest<Void>() {
            @Throws(Exception::class)
            override fun loadDataFromNetwork(): Void? {
                // Builds the body {"password": {"current": ..., "new": ...}}.
                val params = JsonObject()
                val password = JsonObject()
                password.addProperty("current", currentPassword)
                password.addProperty("new", newPassword)
                params.add("password", password)

                // If service is null, this returns null without calling changePassword.
                return service?.changePassword(params)
            }
        }, object : BaseErrorRequestListener<Void>(activity) {
            override fun onRequestSuccess(aVoid: Void?) {
                Toaster.showShort(activity, R.string.the_password_is_changed)
                // The qualified this is needed inside the listener object so that the dialog
                // fragment itself is dismissed.
                this@LoginChangePassword.dismiss()
            }

            override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                // Only a 403 status is treated as a wrong current password, and it is shown as a
                // short toast on the fragment's view.
                if (statusCode == CODE_RESPONSE_FORBIDDEN) {
                    Toaster.showShort(this@LoginChangePassword.view, R.string.authentication_password_invalid)
                } else {
                    // Every other status falls back to the base listener's error handling.
                    super.onRequestFailure(statusCode, errorResponse)
                }
            }
        })
    }

    companion object {

        const val CODE_RESPONSE_FORBIDDEN = 403

        /**
         * Attaches an empty arguments bundle, so the dialog takes no input parameters.
         */
        fun newInstance(): LoginChangePassword {
            val args = Bundle()

            val changePassword = LoginChangePassword()
            changePassword.arguments = args
            return changePassword
        }
    }

}
