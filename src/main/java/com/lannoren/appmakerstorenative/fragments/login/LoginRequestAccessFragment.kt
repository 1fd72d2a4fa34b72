/*
 * Shows a dialog where a user asks for registration by giving an email and answering a captcha.
 * Opening the view starts a captcha fetch, and the loaded captcha is kept so that its key can go
 * out with the typed answer. Continue runs field validation and then sends the request. Continue
 * stays disabled while the request is in flight, and a successful reply closes the dialog and
 * shows a confirmation toast.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.Captcha
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.CaptchaRequest
import com.lannoren.appmakerstorenative.data.network.request.RequestAccessToAppRequest
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.Toaster
import kotlinx.android.synthetic.main.fragment_login_request_access.*

class LoginRequestAccessFragment : BaseDialogFragment(), View.OnClickListener {
    // Last captcha that loaded successfully, or null until the first fetch succeeds. Each refresh
    // replaces it, and its key must match the image the user answered.
    private var mCurrentCaptcha: Captcha? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_request_access, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.setTitle(getString(R.string.request_registration))
        btnCancel.setOnClickListener(this)
        btnContinue.setOnClickListener(this)
        btnUpdateCaptcha.setOnClickListener(this)

        updateCaptchaImage()
    }

    private fun updateCaptchaImage() {
        getSpiceManager().execute(CaptchaRequest(activity), object : ErrorRequestListener<Captcha>() {
            override fun onRequestSuccess(captcha: Captcha?) {
                // The reply can arrive after the dialog has been dismissed. At that point the
                // views and activity can't be touched.
                if (!isAdded) {
                    return
                }
                mCurrentCaptcha = captcha
                Glider.showWithPlaceholder(activity, captcha?.captchaUrl, ivCaptcha, android.R.drawable.progress_indeterminate_horizontal)
            }

            // Failures are ignored, so the previous image and mCurrentCaptcha stay as they were.
            // If no captcha ever loads, Continue silently does nothing.
            override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {}
            override fun onNoNetwork() {}
        })
    }

    private fun requestRegistration() {
        // Blocks a second submission while this one is pending. onRequestFinished turns Continue
        // back on for both success and failure.
        setButtonsEnabled(false)
        KeyboardUtil.hide(etCaptcha)
        // The safe call on mCurrentCaptcha can't yield null here, because validateAndSend only
        // calls this once a captcha is loaded.
        val model = RequestAccessModel(etEmail.text.toString(), etCaptcha.text.toString(), mCurrentCaptcha?.captchaKey)
        getSpiceManager().execute(RequestAccessToAppRequest(model), object : BaseErrorRequestListener<ErrorResponse>(activity) {
            override fun onRequestFinished(success: Boolean) {
                super.onRequestFinished(success)
                setButtonsEnabled(true)
            }

            override fun onRequestSuccess(errorResponse: ErrorResponse?) {
                super.onRequestSuccess(errorResponse)
                // Guards dismiss() and the toast against a reply that arrives after the fragment
                // is detached.
                if (isAdded) {
                    dismiss()
                    Toaster.showLong(activity, R.string.permissions_request_success)
                }
            }
        })
    }

    // Only Continue is toggled, so Cancel and captcha refresh stay usable during a request.
    private fun setButtonsEnabled(enable: Boolean) {
        btnContinue.isEnabled = enable
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> dialog!!.dismiss()
            R.id.btnContinue -> validateAndSend()
            R.id.btnUpdateCaptcha -> updateCaptchaImage()
        }
    }

    private fun validateAndSend() {
        val validator = METMassValidator()
        // etEmail gets two validators, the empty check and then the email-format check. An empty
        // email therefore fails on both rules.
        validator.add(etEmail, METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
        validator.add(etCaptcha, METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
        validator.add(etEmail, METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)))
        // If the captcha hasn't loaded yet, valid input is dropped without any message to the
        // user.
        if (validator.validate() && mCurrentCaptcha != null) {
            requestRegistration()
        }
    }
}
