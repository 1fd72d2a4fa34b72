package com.lannoren.appmakerstorenative.gadgets.notificator.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A message template of the notificator gadget; an id of 0 marks a text that was not stored.
 */
class NotificatorTemplate(val id: Long = 0, val text: String? = null, val gadgetId: Long = 0) : Parcelable {
    var url: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the reads in createFromParcel: id, text, gadgetId, url.
        parcel.writeLong(id)
        parcel.writeString(text)
        parcel.writeLong(gadgetId)
        parcel.writeString(url)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NotificatorTemplate> {
        override fun createFromParcel(parcel: Parcel) =
                NotificatorTemplate(parcel.readLong(), parcel.readString(), parcel.readLong()).apply { url = parcel.readString() }

        override fun newArray(size: Int) = arrayOfNulls<NotificatorTemplate>(size)
    }
}

/**
 * A message that the gadget sent; createdAt is in seconds.
 */
class NotificatorLog(val id: Long = 0, val message: String? = null, val createdAt: Long = 0)
