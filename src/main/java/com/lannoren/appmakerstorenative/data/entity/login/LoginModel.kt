package com.lannoren.appmakerstorenative.data.entity.login

class SocialModel(var provider: String? = null, var userId: String? = null, var token: String? = null)

/**
 * Signs in with a login and password, or with a social network's user.
 */
class LoginModel(var login: String? = null, var password: String? = null) {
    /**
     * Set only by the social constructor, so the other constructor leaves it null.
     */
    var social: SocialModel? = null

    /**
     * Leaves login and password null.
     */
    constructor(social: SocialModel) : this() {
        this.social = social
    }
}

/**
 * Body of sign-up and of the profile update: the end-user fields that the app asks for.
 */
class SignUpModel(var login: String? = null, var email: String? = null, var password: String? = null) {
    /**
     * The fields outside the constructor all start null.
     */
    var phone: String? = null
    var contactEmail: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var city: String? = null
    var zip: String? = null
    var address: String? = null
    var social: SocialModel? = null
}
