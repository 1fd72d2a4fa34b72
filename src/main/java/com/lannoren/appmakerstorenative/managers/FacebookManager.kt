package com.lannoren.appmakerstorenative.managers

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.lannoren.appmakerstorenative.data.entity.AppCredentials
import io.realm.Realm

/**
 * Facebook sign-in through the Facebook SDK, with the app id from the app's credentials.
 */
class FacebookManager(private val activity: Activity?) {
    private val callbackManager = CallbackManager.Factory.create()

    init {
        // init is also public so it can run again once the credentials are stored; without an app
        // id, a call does nothing.
        init()
    }

    /**
     * Starts the SDK once the credentials (AppCredentialsRequest) have given an app id.
     */
    fun init() {
        // The first stored AppCredentials is used; if there is none or its id is empty, the SDK
        // stays uninitialised.
        val appId = Realm.getDefaultInstance().where(AppCredentials::class.java).findFirst()?.facebookAppId
        // Once the SDK is initialised, a later app id never replaces the first one in this
        // process.
        if (activity != null && !appId.isNullOrEmpty() && !FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.sdkInitialize(activity.applicationContext)
        }
    }

    fun hasActiveAppId() = FacebookSdk.isInitialized() && !FacebookSdk.getApplicationId().isNullOrEmpty()

    fun deliverActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The hosting screen must pass its onActivityResult here for the SDK to receive the login
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Starts the Facebook login; the tracker hears of the token it gives.
     */
    fun startTracking(fragment: Fragment, tracker: AccessTokenTracker) {
        // Started before the login, so the tracker sees the token the login produces.
        tracker.startTracking()
        // Web view only, so the login never hands over to another app.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY)
        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
    }
}
