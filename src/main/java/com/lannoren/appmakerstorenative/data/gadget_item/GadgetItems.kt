/*
 * Realm records for gadget content, bookings and form-editor elements, each tied back to its
 * gadget by gadgetId and keyed by id, so storing one again with insertOrUpdate replaces it.
 */
package com.lannoren.appmakerstorenative.data.gadget_item

import com.lannoren.appmakerstorenative.data.realm.FormEditorLocation
import com.lannoren.appmakerstorenative.data.realm.FormEditorSelectOption
import com.lannoren.appmakerstorenative.data.realm.Photo
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A booking of the signed-in user; startAt is in seconds.
 */
open class RealmBookingItem(@PrimaryKey var id: Long = 0, var gadgetId: Long = 0, var startAt: Long = 0) : RealmObject()

/**
 * Read through SpiceManager.GSON, the camelCase fields come from snake_case keys (titleHelp from
 * title_help, isMandatory from is_mandatory), while video_link and wrong_answer_text already match
 * their keys.
 */
open class RealmFormEditorItem : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var gadgetId: Long = 0
    var elementType: String? = null
    var title: String? = null
    /**
     * Starts as an empty Photo rather than null when the item is built locally.
     */
    var photo: Photo = Photo()
    var video_link: String? = null
    var titleHelp: String? = null
    var locations: RealmList<FormEditorLocation>? = null
    var position: Int = 0
    var isKeepAfterSubmit: Boolean = false
    var selectOptions: RealmList<FormEditorSelectOption>? = null
    var isAddress: Boolean = false
    var isSenderEmail: Boolean = false
    var isConditional: Boolean = false
    var isMandatory: Boolean = false
    var wrong_answer_text: String? = null
}

// Named by LannorenApi for other gadgets of the app; no screen of this project reads them.
open class RealmAparatItem : RealmObject() {
    class RealmAparatItemsWrapper
}

open class RealmEventsItem : RealmObject()
open class RealmInformationItem : RealmObject()
open class RealmTakeAwayItem : RealmObject()
