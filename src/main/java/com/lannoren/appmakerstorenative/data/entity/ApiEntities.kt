package com.lannoren.appmakerstorenative.data.entity

/**
 * The server's error body; token is set when a sign-in still needs the phone confirmed.
 */
class ErrorResponse(var error: String? = null, var token: String? = null)

/**
 * A Realm object keyed by id, so storing it again replaces the earlier record.
 */
open class AppCredentials(@io.realm.annotations.PrimaryKey var id: Long = 0, var facebookAppId: String? = null) : io.realm.RealmObject()

/**
 * What CaptchaRequest returns from the server.
 */
class Captcha(var captchaUrl: String? = null, var captchaKey: String? = null)

/**
 * Body of RequestAccessToAppRequest, where every field may be null.
 */
class RequestAccessModel(var email: String? = null, var captcha: String? = null, var captchaKey: String? = null)

// Named by LannorenApi for other gadgets of the app; no screen of this project reads them.
class CalendarDataModel {
    class CalendarData
    class CalendarDataList
}

class DeliveryLocation {
    class DeliveryLocationList
}

class EventsAllAttendsResponse
class EventsCheckGuestStatusResponse {
    class EventsCheckGuestStatusResponseList
}

class EventsRefuseAttendResponse
class PromoCarts
class SearchItem {
    class SearchItemsList
}

class TakeAwayAddToCartEntity
class TakeAwayAddToCartResponse
class TakeAwayOrder
class TakeAwayOrdersResponse
class TakeAwayUpdateCartEntity
