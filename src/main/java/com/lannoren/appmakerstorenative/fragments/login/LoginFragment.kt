/*
 * Hosts a login screen that swaps a sign-in or sign-up child fragment in and out through a
 * two-option radio group, and shows a Facebook button once an app id is active. Facebook tokens
 * and phone-based password restore results both become a LoginModel handed to loginStart, which
 * runs EndUserLoginRequest and reports to LoginUserRequestListener. On success the token is stored
 * and login() replaces this screen with the fragment named in the arguments, then notifies a
 * LoginListener activity. A 422 answer carrying a token detours through phone confirmation, whose
 * OK result reaches onActivityResult and calls login() directly. mSocialModel is set by Facebook
 * login and later read by failure handling and the sign-up fragment.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.AppCredentials
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.AppCredentialsRequest
import com.lannoren.appmakerstorenative.data.network.request.CountriesListRequest
import com.lannoren.appmakerstorenative.data.network.request.EndUserLoginRequest
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.managers.FacebookManager
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.AppThemeUtils
import com.lannoren.appmakerstorenative.utils.CustomAppVerifier
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.facebook.AccessToken
import com.facebook.AccessTokenTracker

/**
 * Listens both to Facebook button clicks and to the customer-type radio group; onCheckedChanged is
 * registered only after state restore.
 */
class LoginFragment : BaseAppFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private var mFacebookManager: FacebookManager? = null
    /**
     * Set only by a Facebook login and never cleared, so once set it also shapes how later 400
     * failures are handled and is passed to every sign-up fragment opened afterwards.
     */
    private var mSocialModel: SocialModel? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created in onCreate so it exists before onViewCreated checks for an active app id and
        // before any activity result arrives.
        mFacebookManager = FacebookManager(activity)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    public override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        ActionBarUtils.show(activity, false)

        view!!.findViewById<Button>(R.id.btnFBLogin).setOnClickListener(this)
        // The first argument rounds the left corners and the second the right ones, so the two
        // buttons join into one segmented control.
        initRadioButton(view!!.findViewById(R.id.rbNewCustomer), true)
        initRadioButton(view!!.findViewById(R.id.rbReturningCustomer), false)

        // Only on first creation is the returning-customer option checked and sign-in opened;
        // after recreation the radio state and the child fragment are restored instead. The
        // listener is not yet attached here, so checking the button does not also fire
        // onCheckedChanged.
        if (savedInstanceState == null) {
            view!!.findViewById<RadioButton>(R.id.rbReturningCustomer).isChecked = true
            openSignInFragment()
        }

        val appStatus = RealmAppStatus.getInstance()
        // When registration is off and protection is on, the whole radio group is hidden and the
        // Facebook button check is skipped.
        if (!appStatus.canRegister && appStatus.isProtection) {
            view!!.findViewById<RadioGroup>(R.id.rgCustomerType).visibility = View.GONE
        } else {
            checkFBContainerVisibility()
        }

        fetchCountries()
    }

    public override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Attached after the restored checked state is applied, so restoring does not replace the
        // restored child fragment.
        view!!.findViewById<RadioGroup>(R.id.rgCustomerType).setOnCheckedChangeListener(this)
    }

    //region Страны
    private fun fetchCountries() {
        spiceManager.execute(CountriesListRequest(), object : RequestListener<Any?> {
            override fun onRequestSuccess(result: Any?) {
            }

            override fun onRequestFailure(throwable: Throwable) {
            }
        })
    }
    //endregion

    //region Восстановление пароля
    fun showForgotPasswordDialog() {
        val appStatus = RealmAppStatus.getInstance()

        // The phone flow needs both the SMS flag and CustomAppVerifier.isWeGou; its request code
        // 51 is the one matched in onActivityResult.
        if (appStatus.isRenewPasswordBySms && CustomAppVerifier.isWeGou) {
            RestorePasswordByPhoneFragment.startInActivityForResult(this, 51)
        } else {
            val dialog = RestorePasswordByEmailFragment.newInstance()
            dialog.show(fragmentManager!!, LoginFragment.LOGIN)
        }
    }
    //endregion

    //region Стили
    private fun initRadioButton(rbButton: RadioButton, isLeft: Boolean) {
        val appContentSettings = AppContentSettings.getInstance()
        val buttonRadius = resources.getDimension(R.dimen.rounded_button_corner)
        // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. With radius 8 the left button gets [8,8,0,0,0,0,8,8] and the right one
        // [0,0,8,8,8,8,0,0].
        val outerR = if (isLeft) {
            floatArrayOf(buttonRadius, buttonRadius, 0f, 0f, 0f, 0f, buttonRadius, buttonRadius)
        } else {
            floatArrayOf(0f, 0f, buttonRadius, buttonRadius, buttonRadius, buttonRadius, 0f, 0f)
        }

        // Colours come from the main-activity settings when hosted by MainActivity and from the
        // plain settings otherwise.
        val isMainActivity = activity is MainActivity
        val backgroundColor = if (isMainActivity) appContentSettings.mainBackgroundColor else appContentSettings.backgroundColor
        val secondaryBackgroundColor = if (isMainActivity) appContentSettings.secondaryMainBackgroundColor else appContentSettings.secondaryBackgroundColor

        val roundRectShape = RoundRectShape(outerR, null, null)

        val disabledDrawable = ShapeDrawable(roundRectShape)
        disabledDrawable.paint.color = secondaryBackgroundColor

        val enabledDrawable = ShapeDrawable(roundRectShape)
        enabledDrawable.paint.color = backgroundColor

        val selectedDrawable = ShapeDrawable(roundRectShape)
        selectedDrawable.paint.color = secondaryBackgroundColor

        val borderSide = resources.getDimensionPixelSize(R.dimen.one_dp)
        // Each state draws a full shape in the secondary colour under a copy inset by one dp, so
        // the secondary colour shows as a 1-dp border. Unchecked buttons are filled with the
        // background colour; pressed or checked ones are filled with the secondary colour and look
        // solid.
        val disabledState = LayerDrawable(arrayOf(disabledDrawable, InsetDrawable(enabledDrawable, borderSide)))
        val enabledState = LayerDrawable(arrayOf(disabledDrawable, InsetDrawable(selectedDrawable, borderSide)))
        val stateListDrawable = StateListDrawable()
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), enabledState)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), enabledState)
        // StateListDrawable uses the first matching state, so the empty fallback state must be
        // added last.
        stateListDrawable.addState(IntArray(0), disabledState)

        rbButton.background = stateListDrawable
        val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.default_margin_small)
        val paddingVertical = resources.getDimensionPixelSize(R.dimen.default_margin_medium)
        rbButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

        rbButton.setTextColor(AppThemeUtils.getInverseTextColor(isMainActivity))
    }
    //endregion

    //region Facebook
    private fun checkFBContainerVisibility() {
        // With an app id already active the button is shown at once; otherwise credentials are
        // fetched and, on failure, the button keeps whatever visibility the layout gives it.
        if (mFacebookManager != null && mFacebookManager!!.hasActiveAppId()) {
            view!!.findViewById<Button>(R.id.btnFBLogin).visibility = View.VISIBLE
        } else {
            spiceManager.execute(AppCredentialsRequest(), object : RequestListener<AppCredentials> {
                override fun onRequestFailure(spiceException: Throwable) {
                    // не покажем кнопку входа через Facebook
                }

                override fun onRequestSuccess(appCredentials: AppCredentials?) {
                    // The callback can arrive after the view is gone, so the view and isAdded guard
                    // the UI update. The Facebook manager is initialised again here, since fetching
                    // credentials may make an app id available.
                    if (view?.findViewById<Button>(R.id.btnFBLogin) != null && isAdded) {
                        mFacebookManager?.init()

                        if (mFacebookManager != null && mFacebookManager!!.hasActiveAppId()) {
                            view!!.findViewById<Button>(R.id.btnFBLogin).visibility = View.VISIBLE
                        }
                    }
                }

            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The Facebook manager sees every result first, whatever its result code.
        mFacebookManager?.deliverActivityResult(requestCode, resultCode, data)

        // обрабатывает результат восстановления пароля по телефону и подтверждения телефона
        if (resultCode == Activity.RESULT_OK) {
            // 51 is the code passed to RestorePasswordByPhoneFragment in showForgotPasswordDialog.
            // Any other result code, or an unknown request code, is ignored.
            when (requestCode) {
                51 -> processRestorePasswordByPhoneResult(data)
                PhoneConfirmFragment.REQUEST_CODE -> login()
            }
        }
    }

    private fun processRestorePasswordByPhoneResult(data: Intent?) {
        if (data != null) {
            val phoneNumber = data.getStringExtra("extra_phone")
            val password = data.getStringExtra("extra_password")

            // Logs in with the phone number and new password from the restore result, remembering
            // the user.
            loginStart(LoginModel(phoneNumber, password), true)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnFBLogin -> loginWithFacebook()
            else -> {
            }
        }
    }

    private fun loginWithFacebook() {
        // An existing token logs in at once. Otherwise a tracker waits for the first non-null
        // token and stops itself, so a later token change does not start a second login. With no
        // manager nothing happens.
        val accessToken = AccessToken.getCurrentAccessToken()

        if (accessToken != null) {
            loginWithFacebook(accessToken)
        } else if (mFacebookManager != null) {
            mFacebookManager!!.startTracking(this, object : AccessTokenTracker() {
                override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken?, currentAccessToken: AccessToken?) {
                    if (currentAccessToken != null) {
                        loginWithFacebook(currentAccessToken)
                        stopTracking()
                    }
                }
            })
        }
    }

    private fun loginWithFacebook(accessToken: AccessToken) {
        Log.d("FacebookManager", "onCurrentAccessTokenChanged")

        // Stored before the request so failure handling can tell this was a social login.
        mSocialModel = SocialModel("facebook", accessToken.userId, accessToken.token)
        loginStart(LoginModel(mSocialModel!!), true)
    }
    //endregion

    //region Авторизация

    fun loginStart(loginModel: LoginModel, rememberUser: Boolean) {
        // Copied to a local so the null check and the request use the same activity.
        val activity = activity

        if (activity != null) {
            // The progress started here is stopped by LoginUserRequestListener on finish and on
            // failure.
            startProgress()
            spiceManager.execute(EndUserLoginRequest(activity, loginModel), LoginUserRequestListener(rememberUser))
        }
    }

    override fun onCheckedChanged(group: RadioGroup, @IdRes checkedId: Int) {
        when (checkedId) {
            R.id.rbNewCustomer -> openSignUpFragment()
            R.id.rbReturningCustomer -> openSignInFragment()
        }
    }

    private fun openSignInFragment() {
        // Forwards the after-login target from this fragment's arguments to the child.
        val fragmentClassName = arguments?.getString(LoginFragment.FRAGMENT)
        val fragmentArguments = arguments?.getBundle(LoginFragment.BUNDLE)

        openChildFragment(LoginSignInFragment.newInstance(fragmentClassName, fragmentArguments))
    }


    private fun openSignUpFragment() {
        val fragmentClassName = arguments?.getString(LoginFragment.FRAGMENT)
        val fragmentArguments = arguments?.getBundle(LoginFragment.BUNDLE)

        openChildFragment(LoginSignUpFragment.newInstance(fragmentClassName, fragmentArguments, mSocialModel))
    }

    private fun openChildFragment(fragment: Fragment) {
        // replace keeps at most one child in flContainer; each radio switch creates a new child
        // fragment.
        childFragmentManager.beginTransaction()
                .replace(R.id.flContainer, fragment)
                .commit()
    }

    private fun login() {
        val activity = activity

        if (activity != null) {
            val fragmentArguments = arguments?.getBundle(LoginFragment.BUNDLE)
            val fragmentClassName = arguments?.getString(LoginFragment.FRAGMENT)

            // With no target name only the listener is notified; with one, this screen in
            // R.id.container is replaced by the named fragment built with the stored bundle.
            if (fragmentClassName != null) {
                fragmentManager!!
                        .beginTransaction()
                        .replace(R.id.container, Fragment.instantiate(activity, fragmentClassName, fragmentArguments))
                        .commit()
            }

            if (activity is LoginFragment.LoginListener) {
                activity.onLoginSuccess()
            }
        }
    }

    /**
     * Inner class so callbacks can reach the fragment's progress, view and mSocialModel;
     * mRememberUser picks how the returned token is stored.
     */
    private inner class LoginUserRequestListener constructor(private val mRememberUser: Boolean) : BaseErrorRequestListener<RealmUser>(activity) {

        override fun onRequestFinished(success: Boolean) {
            stopProgress(false)
        }

        override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
            stopProgress(false)

            if (isAdded) {
                // A 422 with a token saves that token and opens phone confirmation; its OK result
                // later calls login() without a new request.
                if (statusCode == 422 && !TextUtils.isEmpty(errorResponse.token)) {
                    UserToken.saveUserToken(errorResponse.token)
                    PhoneConfirmFragment.startInActivityForResult(this@LoginFragment)
                } else if (CODE_RESPONSE_BAD_REQUEST == statusCode) {
                    // A 400 after a social login, with registration allowed, moves the user to
                    // sign-up. RadioGroup.check does nothing when that id is already checked, so
                    // in that case the sign-up fragment is reopened directly; otherwise check()
                    // fires onCheckedChanged, which opens it.
                    if (mSocialModel != null && RealmAppStatus.getInstance().canRegister) {
                        if (R.id.rbNewCustomer == view!!.findViewById<RadioGroup>(R.id.rgCustomerType).checkedRadioButtonId) {
                            openSignUpFragment()
                        } else {
                            view!!.findViewById<RadioGroup>(R.id.rgCustomerType).check(R.id.rbNewCustomer)
                        }
                    } else {
                        Toaster.showShort(activity, R.string.login_password_is_incorrect)
                    }
                } else {
                    super.onRequestFailure(statusCode, errorResponse)
                }
            }
        }

        override fun onRequestSuccess(loginUser: RealmUser?) {
            super.onRequestSuccess(loginUser)

            val token = loginUser?.token
            // Both login paths in this class pass true, so saveUserToken is used for them;
            // setStaticToken is used only when a caller passes false.
            if (mRememberUser) {
                UserToken.saveUserToken(token)
            } else {
                UserToken.setStaticToken(token)
            }

            // The token is stored even if the fragment was detached meanwhile; only navigation is
            // skipped.
            if (isAdded) {
                login()
            }
        }
    }

    /**
     * Implemented by the host activity when it wants to hear about success; login() checks it with
     * an is test.
     */
    interface LoginListener {
        fun onLoginSuccess()
    }
    //endregion

    companion object {

        private const val CODE_RESPONSE_BAD_REQUEST = 400

        const val FRAGMENT = "fragment"
        const val BUNDLE = "bundle"

        const val LOGIN = "login"

        /**
         * Either argument may be null; a null name means login() only notifies the listener and
         * replaces nothing.
         */
        fun newInstance(fragmentNameAfterLogin: String?, fragmentBundleAfterLogin: Bundle?): LoginFragment {
            val bundle = Bundle()
            bundle.putBundle(BUNDLE, fragmentBundleAfterLogin)
            bundle.putString(FRAGMENT, fragmentNameAfterLogin)

            val fragment = LoginFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
