package com.lannoren.appmakerstorenative.data.network.request

import android.app.Activity
import com.lannoren.appmakerstorenative.data.entity.AppCredentials
import com.lannoren.appmakerstorenative.data.entity.Captcha
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import io.realm.Realm
import io.realm.RealmObject

class AppCredentialsRequest : BaseRetrofitRequest<AppCredentials>() {
    /**
     * Stored in Realm before it is returned.
     */
    override fun loadDataFromNetwork(): AppCredentials? = store(service.getAppCredentials())
}

/**
 * Loads the countries and keeps them in Realm.
 */
class CountriesListRequest : BaseRetrofitRequest<Country.CountryList>() {
    override fun loadDataFromNetwork(): Country.CountryList? {
        val countries = service.getCountryItems()
        // Each country is written under its id and replaces the stored one. Countries the server
        // no longer sends stay stored.
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(countries) }
        return countries
    }
}

/**
 * Signs in and keeps the user in Realm as the signed-in one.
 */
class EndUserLoginRequest(activity: Activity, private val loginModel: LoginModel) : BaseRetrofitRequest<RealmUser>() {
    override fun loadDataFromNetwork(): RealmUser? = storeUser(service.endUserLogin(loginModel))
}

/**
 * Replaces the stored user by the given one.
 */
fun storeUser(user: RealmUser): RealmUser {
    // Deleting every stored user first keeps at most one, which is the one RealmUser.getUser
    // finds.
    Realm.getDefaultInstance().executeTransaction {
        it.delete(RealmUser::class.java)
        it.insertOrUpdate(user)
    }
    return user
}

class CaptchaRequest(activity: Activity?) : BaseRetrofitRequest<Captcha>() {
    /**
     * Sends the current token, which may be null.
     */
    override fun loadDataFromNetwork(): Captcha? = service.getCaptcha(UserToken.getToken())
}

class RequestAccessToAppRequest(private val model: RequestAccessModel) : BaseRetrofitRequest<ErrorResponse>() {
    override fun loadDataFromNetwork(): ErrorResponse? = service.requestAccess(model)
}

/**
 * Stores what a request loaded in Realm, replacing what it held before.
 */
fun <T : RealmObject> store(item: T): T {
    // Returns the same object it was given.
    Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(item) }
    return item
}

/**
 * A request that only runs the given call of the REST service.
 */
fun <T> jsonRequest(call: BaseRetrofitRequest<T>.() -> T?) = object : BaseRetrofitRequest<T>() {
    // call runs with this request as its receiver, so it can reach service.
    override fun loadDataFromNetwork(): T? = call()
}

// Named by LannorenApi as the answer of the e-mail gadget; no screen of this project sends it.
class CreateEmailListItemRequest
