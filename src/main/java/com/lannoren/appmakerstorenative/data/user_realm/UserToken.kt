package com.lannoren.appmakerstorenative.data.user_realm

import android.content.Context
import com.lannoren.appmakerstorenative.AMSApplication
import io.realm.RealmObject

open class RealmCustomField(var title: String? = null, var value: String? = null) : RealmObject()

/**
 * The token that requests of the signed-in user carry: saved in the preferences for a remembered
 * user, else kept in memory until the app stops.
 */
object UserToken {
    /**
     * The preferences file name is also the key inside it.
     */
    private const val PREFERENCES = "user_token"
    private var staticToken: String? = null

    private val preferences get() = AMSApplication.app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    @JvmStatic
    fun saveUserToken(token: String?) {
        // Clearing the memory token lets the saved one be read.
        staticToken = null
        preferences.edit().putString(PREFERENCES, token).apply()
    }

    @JvmStatic
    fun setStaticToken(token: String?) {
        staticToken = token
        // Removing the saved token keeps a user who is not remembered from surviving a restart.
        preferences.edit().remove(PREFERENCES).apply()
    }

    @JvmStatic
    fun getToken(): String? = staticToken ?: preferences.getString(PREFERENCES, null)
}
