package com.lannoren.appmakerstorenative.data.realm

import com.lannoren.appmakerstorenative.data.gadget_item.RealmBookingItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class EndUserField(var key: String? = null, var title: String? = null) : RealmObject()

/**
 * Keyed by id, so CountriesListRequest replaces countries in place.
 */
open class Country(@PrimaryKey var id: Long = 0, var name: String? = null, var iso2: String? = null, var phoneCode: String? = null) : RealmObject() {
    /**
     * A list type, so Gson and insertOrUpdate take the countries as one collection.
     */
    class CountryList : ArrayList<Country>()
}

open class GadgetSettings : RealmObject() {
    var aheadDays: Int = 0
    var aheadDaysUnavailable: Int = 0
    var bannerUrl: String? = null
    var bannerText: String? = null
    var bannerPhone: String? = null
    /**
     * Under the snake-case naming, isBannerIsOnMain maps to the key "is_banner_is_on_main".
     */
    var isBannerIsOnMain: Boolean = false
    var isBannerIsOnBooking: Boolean = false
}

open class FormEditorLocation(var title: String? = null) : RealmObject()

/**
 * A gadget of the app; type names its screen (booking, dog_pal, notificator, form_editor).
 */
open class RealmGadget : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var type: String? = null
    var title: String? = null
    /**
     * MainActivity orders the buttons by this, smallest first.
     */
    var position: Int = 0
    var settings: GadgetSettings? = null
    var formEditorItems: RealmList<RealmFormEditorItem>? = null
    /**
     * Replaced on each getGadget call, which MainActivity runs before opening the gadget.
     */
    var bookingItems: RealmList<RealmBookingItem>? = null
}

/**
 * The app's content: its gadgets and its colours ("#RRGGBB") for the main and the other screens.
 */
open class RealmAppContent : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var title: String? = null
    var gadgets: RealmList<RealmGadget>? = null
    /**
     * The colours stay the server's strings, such as "#1E88E5", and are not parsed.
     */
    var mainBackgroundColor: String? = null
    var secondaryMainBackgroundColor: String? = null
    var tertiaryMainBackgroundColor: String? = null
    var backgroundColor: String? = null
    var secondaryBackgroundColor: String? = null
    var tertiaryBackgroundColor: String? = null
    /**
     * Both stay true when the server sends no value.
     */
    var isMainLight: Boolean = true
    var isLight: Boolean = true
}

// Named by LannorenApi for other gadgets of the app; no screen of this project reads them.
open class AppPublishData : RealmObject()
open class InfoRating : RealmObject()
open class RealmPromoContent : RealmObject()
open class TakeAwayTabsGadgetItems : RealmObject()
